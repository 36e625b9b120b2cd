/*
 * Declares an empty class whose instances carry no fields or behaviour.
 */
package com.meltavel.base.http;

public class HttpEmptyRequest {

}
