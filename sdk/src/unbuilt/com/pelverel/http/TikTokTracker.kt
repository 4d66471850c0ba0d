/*
 * Wraps the TikTok Business SDK for event tracking. init reads settings through MetaDataReader,
 * configures and starts the SDK, and then sets a flag. Every other method returns without effect
 * until that flag is set. Registration and login send built-in events, and login also identifies
 * the user. Content and custom events attach currency, value, price and quantity properties, and
 * purchases build a typed purchase event. init must succeed before any tracking takes effect.
 */
package com.pelverel.http

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent
import com.tiktok.appevents.contents.TTContentParams
import com.tiktok.appevents.contents.TTContentsEventConstants
import com.tiktok.appevents.contents.TTPurchaseEvent

object TikTokTracker {

    /**
     * This flag is set only at the end of a successful init and is never reset, so logout does not
     * turn tracking off.
     */
    private var initialized = false

    fun init(activity: Activity) {
        val packageName = MetaDataReader.getString(activity, "TIKTOK_PACKAGE_NAME")
        val appId = MetaDataReader.getString(activity, "TIKTOK_APP_ID")
        val disableTrack = MetaDataReader.getBoolean(activity, "TT_DISABLE_AUTO_IAP")
        val isDebug = MetaDataReader.getBoolean(activity, "TT_DEBUG")
        // The package name and the app id must both be non-empty; otherwise init returns silently
        // and tracking stays off.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appId)) {
            try {
                // Probes for the SDK class by reflection, so when the class is not on the
                // classpath init returns and tracking stays off.
                Class.forName("com.tiktok.TikTokBusinessSdk")
            } catch (e: Exception) {
                return
            }

            Log.d("GSTikTokEvent", "init $appId $packageName")
            // The configured app id carries a two-character prefix that the SDK does not expect
            val ttConfig =
                TikTokBusinessSdk.TTConfig(activity.applicationContext).setAppId(packageName)
                    .setTTAppId(appId!!.substring(2))
            // Automatic in-app purchase tracking is on unless the metadata flag disables it.
            if (!disableTrack) {
                ttConfig.enableAutoIapTrack()
            }
            if (isDebug) {
                ttConfig
                    .openDebugMode()
                    .setLogLevel(TikTokBusinessSdk.LogLevel.INFO)
            }
            TikTokBusinessSdk.initializeSdk(ttConfig)
            TikTokBusinessSdk.startTrack()
            // The flag is set only after startTrack returns; an exception from the SDK calls
            // before it leaves tracking off and propagates to the caller.
            initialized = true
            Log.d("GSTikTokEvent", "init finish")
        }
    }

    /**
     * 注册
     * @param uid 注册用户id
     */
    fun onRegister(uid: String, userName: String, openType: String) {
        if (!initialized) {
            return
        }
        // Only the registration event is sent, and it goes through trackEvent, which checks the
        // initialized flag again.
        trackEvent(EventName.REGISTRATION)
        Log.d("GSTikTokEvent", "register")
    }

    fun identify(externalId: String, userName: String?, phoneNumber: String?, email: String?) {
        if (!initialized) {
            return
        }
        TikTokBusinessSdk.identify(externalId, userName, phoneNumber, email)
    }

    fun logout() {
        if (!initialized) {
            return
        }
        TikTokBusinessSdk.logout()
    }

    fun trackEvent(event: EventName) {
        if (!initialized) {
            return
        }
        TikTokBusinessSdk.trackTTEvent(event)
    }

    fun trackEventWithId(event: EventName, eventId: String) {
        if (!initialized) {
            return
        }
        TikTokBusinessSdk.trackTTEvent(event, eventId)
    }

    fun trackContentEvent(
        name: EventName, eventId: String?,
        value: Double, currency: String,
        contentId: String, contentType: String, price: Double, quantity: Number
    ) {
        if (!initialized) {
            return
        }
        // A null or empty eventId builds the event without an id; any non-empty id is passed to
        // the SDK together with the event name's toString().
        val eventBuilder = if (TextUtils.isEmpty(eventId)) {
            TTBaseEvent.newBuilder(name.toString())
        } else {
            TTBaseEvent.newBuilder(name.toString(), eventId)
        }
        // All six properties are always added, and value and price are kept as separate numbers.
        TikTokBusinessSdk.trackTTEvent(
            eventBuilder
                .addProperty("currency", currency)
                .addProperty("value", value)
                .addProperty("content_id", contentId)
                .addProperty("content_type", contentType)
                .addProperty("price", price)
                .addProperty("quantity", quantity)
                .build()
        )
    }

    /**
     * 自定义事件
     * @param eventName 事件名称
     */
    fun trackCustomEvent(eventName: String) {
        if (!initialized) {
            return
        }
        // Sends a bare event with no properties under the caller's own name.
        TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder(eventName).build())
    }

    /**
     * 自定义事件
     * @param eventName 事件名称
     */
    fun trackCustomEventWithId(eventName: String, eventId: String) {
        if (!initialized) {
            return
        }
        TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder(eventName, eventId).build())
    }

    /**
     * 自定义事件
     * @param eventName 事件名称
     * @param currency 产品单位
     * @param value 产品数值
     * @param contentId 产品ID
     * @param contentType 产品类型
     */
    fun trackCustomContentEvent(
        eventName: String, eventId: String?,
        value: Double, currency: String,
        contentId: String, contentType: String, price: Double, quantity: Number
    ) {
        if (!initialized) {
            return
        }
        // Uses the same id rule and property set as trackContentEvent, but the event name is the
        // caller's string instead of an EventName.
        val eventBuilder = if (TextUtils.isEmpty(eventId)) {
            TTBaseEvent.newBuilder(eventName)
        } else {
            TTBaseEvent.newBuilder(eventName, eventId)
        }
        TikTokBusinessSdk.trackTTEvent(
            eventBuilder
                .addProperty("currency", currency)
                .addProperty("value", value)
                .addProperty("content_id", contentId)
                .addProperty("content_type", contentType)
                .addProperty("price", price)
                .addProperty("quantity", quantity)
                .build()
        )
    }

    /**
     * 购买
     * @param productId 产品ID
     * @param goodsName 产品名称
     * @param value 售价
     * @param currency 货币代码
     * @param brandName 产品品牌
     * @param contentCategory 产品分类
     */
    fun trackPurchase(
        productId: String, goodsName: String, value: Double, currency: String,
        brandName: String, contentCategory: String
    ) {
        if (!initialized) {
            return
        }
        // The currency code is matched to a constant name in upper case; an unlisted code tracks
        // nothing. Price is the whole value and quantity is fixed at 1.
        val ttCurrency = try {
            // Kotlin's uppercase() does not depend on the device locale, so for example "krw" maps
            // to the name "KRW" on every device.
            TTContentsEventConstants.Currency.valueOf(currency.uppercase())
        } catch (e: IllegalArgumentException) {
            return
        }
        TikTokBusinessSdk.trackTTEvent(
            TTPurchaseEvent.newBuilder()
                .setDescription(goodsName)
                .setCurrency(ttCurrency)
                .setValue(value)
                .setContents(
                    TTContentParams.newBuilder()
                        .setContentId(productId)
                        .setContentCategory(contentCategory)
                        .setBrand(brandName)
                        .setPrice(value.toFloat())
                        .setQuantity(1)
                        .setContentName(goodsName)
                        .build()
                )
                .setContentType("inapp")
                .build()
        )
    }

    /**
     * 登录
     */
    fun onLogin(uid: String, userName: String, openType: String) {
        if (!initialized) {
            return
        }
        trackEvent(EventName.LOGIN)
        // Identifies the user with empty strings, not null, for phone number and email; this runs
        // after the LOGIN event, and both calls check the initialized flag again.
        identify(uid, userName, "", "")
        Log.d("GSTikTokEvent", "identify")
    }

}
