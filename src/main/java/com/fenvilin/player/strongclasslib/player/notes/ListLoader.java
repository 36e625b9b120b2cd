/*
 * Fetches file information for a list of file ids with one FileListRequest and hands the parsed
 * result, or a failure, to an optional callback. The paths and callback are set by chained setters
 * before load is called.
 */
package com.fenvilin.player.strongclasslib.player.notes;

import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFiles;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.files.FileListRequest;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.util.List;

public class ListLoader {
	
	public interface LoadCallback{
		void onLoaded(boolean valid, BaseEntity result);
	}
	
	private List<String> paths;
	public LoadCallback callback;
	
	private CoursewareFiles result;
	
	public ListLoader setPaths(List<String> paths){
		this.paths = paths;
		return this;
	}
	
	public ListLoader setCallback(LoadCallback callback){
		this.callback = callback;
		return this;
	}
	
	public void load(){
		new FileListRequest()
		.setFileIds(paths)
		.setListener(new RequestListener() {
			
			@Override
			public void onResult(boolean valid, BaseRequest request) {
				// An invalid response reports false with a null result; a valid response whose
				// request is not a FileListRequest fires no callback at all.
				if(valid){
					
					LogUtils.logDebug(request.toString());
					if(request instanceof FileListRequest){
						// If getResponse throws, the stack trace is printed and the callback is
						// called with a failed result of null.
						try {
							// The parsed result is also kept in the result field.
							result = ((FileListRequest)request).getResponse();
							if(callback != null){
								callback.onLoaded(valid, result);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(callback != null){
								callback.onLoaded(false, null);
							}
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
	}
	
}
