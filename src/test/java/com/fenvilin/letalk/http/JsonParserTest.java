/*
 * Checks three things. JsonParser.parseResult turns an answer's JSON into a response object.
 * parseSet and parseGenericList build collections of the element class passed in.
 * ServerConfig.resolve rewrites URLs according to a system property. The host test sets that
 * property and clears it in a finally block, so later tests in the same JVM see it unset again.
 */
package com.fenvilin.letalk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.rsp.affiche.LastAfficheSummaryResponse;
import com.google.gson.JsonParseException;

import org.junit.Test;

/**
 * The answer of an invoke.htm call read into a response class, as the repositories and managers
 * do with JsonParser.parseResult, and the host setting the app's HTTP clients go through.
 */
public class JsonParserTest {

    @Test
    public void answerIsReadIntoResponseClass() {
        // A success answer: the null message comes back as an empty string, and both isSuccess and
        // success read true, so callers may rely on either field.
        LastAfficheSummaryResponse ok = JsonParser.parseResult(
                "{\"success\":true,\"message\":null,\"code\":\"0\",\"datas\":{\"title\":\"开学通知\"}}",
                LastAfficheSummaryResponse.class);
        assertTrue(ok.isSuccess);
        assertTrue(ok.success);
        assertEquals("", ok.message);
        assertEquals("开学通知", ok.getSummary().title);

        // A failure answer has no datas object, so the summary is null rather than an empty
        // object, while message and code keep the server's strings.
        LastAfficheSummaryResponse failed = JsonParser.parseResult(
                "{\"success\":false,\"message\":\"无权限\",\"code\":\"403\"}", LastAfficheSummaryResponse.class);
        assertFalse(failed.success);
        assertEquals("无权限", failed.message);
        assertEquals("403", failed.code);
        assertNull(failed.getSummary());

        // A body holding none of the expected fields must throw JsonParseException; fail() marks
        // the case where parsing returned normally.
        try {
            JsonParser.parseResult("{\"result\":1}", LastAfficheSummaryResponse.class);
            fail();
        } catch (JsonParseException expected) {
        }
    }

    /** A set of numbers and a list of objects hold the element class asked for. */
    @Test
    public void setAndListHoldTheAskedElementClass() {
        // The elements must come back as Long, since contains(2L) would be false for Integer or
        // Double elements of the same value.
        assertTrue(JsonParser.parseSet("[1,2]", Long.class).contains(2L));
        assertEquals("开学通知", JsonParser.parseGenericList("[{\"title\":\"开学通知\"}]", AfficheSummary.class).get(0).title);
    }

    @Test
    public void placeholderHostsGoToConfiguredServer() {
        // With the property unset, resolve returns the placeholder URL unchanged.
        String url = "https://api.school-im.example:8443/api/w/invoke.htm?_s=notice&_m=afficheRead";
        assertEquals(url, ServerConfig.resolve(url));
        // Once set, the placeholder's scheme, host and port are replaced by the configured server
        // while path and query stay; a URL on any other host passes through untouched.
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:18080");
        try {
            assertEquals("http://127.0.0.1:18080/api/w/invoke.htm?_s=notice&_m=afficheRead", ServerConfig.resolve(url));
            assertEquals("https://www.other.org/a.png", ServerConfig.resolve("https://www.other.org/a.png"));
        } finally {
            System.clearProperty(ServerConfig.PROPERTY);
        }
    }
}
