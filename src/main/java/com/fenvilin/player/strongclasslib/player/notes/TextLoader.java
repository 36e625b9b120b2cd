/*
 * Loads one courseware file entry by id with a FileByIdRequest and passes the parsed result to the
 * callback. setPath must come first: it stores the id and also starts a fresh result with an empty
 * file list, which is what load reports when there is no id to fetch.
 */
package com.fenvilin.player.strongclasslib.player.notes;

import android.text.TextUtils;

import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFile;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFiles;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.files.FileByIdRequest;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.util.ArrayList;

public class TextLoader {
	
	public interface LoadCallback{
		void onLoaded(boolean valid, BaseEntity result);
	}
	
	private String path;
	public LoadCallback callback;
	
	private CoursewareFiles result;
	
	public TextLoader setPath(String path){
		this.path = path;
		result = new CoursewareFiles();
		ArrayList<CoursewareFile> files = new ArrayList<CoursewareFile>();
		result.files = files;
		return this;
	}
	
	public TextLoader setCallback(LoadCallback callback){
		this.callback = callback;
		return this;
	}
	
	public void load(){
		if(!TextUtils.isEmpty(path)){
			
			new FileByIdRequest()
			.buildBody(path).setListener(new RequestListener() {

				@Override
				public void onResult(boolean valid, BaseRequest request) {
					// An invalid response reports false with null; a valid response whose request
					// is not a FileByIdRequest reports nothing.
					if(valid){
						
						LogUtils.logDebug(request.toString());
						if(request instanceof FileByIdRequest){
							// If getResponse throws, the stack trace is printed and the callback
							// is called with an invalid result.
							try {
								result = ((FileByIdRequest)request).getResponse();
							} catch (Exception e) {
								e.printStackTrace();
								if(callback != null){
									callback.onLoaded(false, null);
								}
								return;
							}
							if(callback != null){
								callback.onLoaded(valid, result);
							}
						}
					}else{
						if(callback != null){
							callback.onLoaded(valid, null);
						}
					}
				}
			})
			.sendGet();
		}else{
			// An empty or null path skips the network and reports success at once, with the
			// empty-list result from setPath, or null if setPath was never called; the callback
			// must be set for this branch, which does not check it for null.
			callback.onLoaded(true, result);
		}
	}

}
