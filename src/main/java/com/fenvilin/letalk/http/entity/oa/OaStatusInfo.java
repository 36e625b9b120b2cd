package com.fenvilin.letalk.http.entity.oa;

/**
 * What an office (OA) operation reports back with its result.
 */
public class OaStatusInfo {
}
