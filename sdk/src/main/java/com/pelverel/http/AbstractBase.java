/*
 * Empty abstract base class with no members, fields or behaviour.
 */
package com.pelverel.http;

public abstract class AbstractBase {
}
