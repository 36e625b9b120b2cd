/*
 * Router service for media that declares nothing beyond what BaseService declares.
 */
package com.meltavel.mobilemiddle.router.media;

import com.meltavel.mobilemiddle.router.BaseService;

public interface IMediaService extends BaseService {
}
