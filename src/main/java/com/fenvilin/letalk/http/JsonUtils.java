package com.fenvilin.letalk.http;

/**
 * The JSON helpers under their older name; every member is JsonParser's.
 */
public abstract class JsonUtils extends JsonParser {
}
