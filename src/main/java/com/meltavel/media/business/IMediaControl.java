/*
 * Contract for a socket-driven media feature: it declares which action ids it decodes, handles
 * each decoded message, and attaches or releases its own resources.
 */
package com.meltavel.media.business;

import android.support.annotation.NonNull;

import com.meltavel.base.lekesocket.ISocketHandler;

public interface IMediaControl {

	interface Factory {

		IMediaControl create();

	}

	void addAction(@NonNull ISocketHandler.ActionModel model);

	void handleAction(@NonNull String actionId, @NonNull Object obj);

	void register();

	void unRegister();

}
