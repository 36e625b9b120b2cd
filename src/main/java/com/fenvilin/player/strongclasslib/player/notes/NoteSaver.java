/*
 * Runs the upload side of saving a note. After start, a Handler drives processUploads one step per
 * message: it uploads an image, from a file or raw bytes, then an audio file, records each
 * upload's parsed paths by key, and finally calls execute, which subclasses override to send the
 * note request. Errors at any step are posted as MSG_UPLOAD_COMPLETE and reach the callback with a
 * code and getContent(). Configure with the chained setters, then call start.
 */
package com.fenvilin.player.strongclasslib.player.notes;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.custom.incentive.IncentiveToast;
import com.fenvilin.player.strongclasslib.entity.ApiClient;
import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;
import com.fenvilin.player.strongclasslib.player.answer.ExerciseType;
import com.fenvilin.player.strongclasslib.request.BaseRequest;
import com.fenvilin.player.strongclasslib.request.RequestListener;
import com.fenvilin.player.strongclasslib.incentive.IncentiveResultRequest;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class NoteSaver {
	
	/**
	 * Error codes delivered as the first argument of ResultCallback.onResult.
	 */
	public static int ERROR_NO_CONTEXT = 0;
	public static int ERROR_NO_NETWORK = 1;
	public static int ERROR_UPLOAD = 2;
	public static int ERROR_PARSE = 3;
	public static int ERROR_REQUEST = 4;
	
	public interface ResultCallback{
		void onResult(int errorCode, String extra);
		void onComplete(BaseRequest request, String extra);
	}

	protected ResultCallback callback;
	private Context context;
	protected String imageUrl;
	private File imageFile;
	private byte[] imageBytes;
	protected String audioUrl;
	private File audioFile;
	protected String title;


	private boolean started = false;

	/**
	 * Upload results keyed by "img" and "mp3"; a key's presence marks that step as done, so
	 * processUploads skips it when it runs again.
	 */
	private HashMap<String, ResourceInfo> uploadedResources = new HashMap<String, ResourceInfo>();

	protected boolean preview = false;

	public NoteSaver(Context ctx){
		this.context = ctx;
	}

	public NoteSaver setTitle(String title){
		this.title = title;
		return this;
	}

	public NoteSaver setAudioFile(File audioFile){
		this.audioFile = audioFile;
		return this;
	}

	public NoteSaver setAudioUrl(String audioUrl){
		this.audioUrl = audioUrl;
		return this;
	}

	public NoteSaver setImageUrl(String imageUrl){
		this.imageUrl = imageUrl;
		return this;
	}

	public NoteSaver setImageBytes(byte[] imageBytes){
		this.imageBytes = imageBytes;
		return this;
	}

	public NoteSaver setPreview(boolean preview){
		this.preview = preview;
		return this;
	}

	public NoteSaver setCallback(ResultCallback callback){
		this.callback = callback;
		return this;
	}

	/**
	 * Only posts MSG_PROCESS, so the upload chain runs later on the handler's looper thread and
	 * this returns at once.
	 */
	public void start(){
		started = false;
		handler.sendEmptyMessage(MSG_PROCESS);
	}

	/**
	 * Clears every input, the upload results and the callback, but keeps context and preview;
	 * subclasses call it after a successful request, so the next start uploads again.
	 */
	protected void reset(){
		callback = null;
		imageFile = null;
		audioFile = null;
		imageBytes = null;
		title = null;
		uploadedResources.clear();
		audioUrl = null;
		imageUrl = null;
	}
	
	/**
	 * Base returns an empty string; whatever this returns is sent as the extra text with every
	 * error code.
	 */
	protected String getContent(){
		return "";
	}
	
	/**
	 * Reports the saved note for an incentive score, using the current time as both timestamps and
	 * a title from buildNoteTitle; on success with a result a score toast is shown, otherwise
	 * showFailureTip runs.
	 */
	protected void submitNote(String bookTitle, String sectionName, int chapter, int section,ExerciseType exerciseType ){
		IncentiveResultRequest request = new IncentiveResultRequest();
		request.setIncentiveInfo(CmakeGlobalData.getRoleId()+"", exerciseType.getTypeValye()+"", System.currentTimeMillis()+"", System.currentTimeMillis()+"", buildNoteTitle(bookTitle, sectionName, chapter, section));
		request.setListener(new RequestListener() {

			@Override
			public void onResult(boolean valid, BaseRequest request) {
				if(valid){
					if(request instanceof IncentiveResultRequest){
						ScoreResponse response = ((IncentiveResultRequest) request).getResponse();
						if (response.getResult() != null) {
							IncentiveToast.getInstance().setContext(context);
							View view = IncentiveToast.getInstance().buildScoreToastView(response.getResult(), 1);
							if (view != null) {
								IncentiveToast.getInstance().showView(view, 1);
							} else {
								showFailureTip(exerciseType);
							}
						} else {
							showFailureTip(exerciseType);
						}
					}
				}else{
					showFailureTip(exerciseType);
				}
			}
		}).sendGet();
		
	}

	private void showFailureTip(ExerciseType type) {
		// Only SAVENOTE shows anything; if the titled view cannot be built, a plain toast with
		// title and content on two lines is shown instead.
		if (type == ExerciseType.SAVENOTE) {
			String title = context.getString(R.string.incentive_custom_view_title_note);
			String content = context.getString(R.string.incentive_network_fail);
			View view = IncentiveToast.getInstance().buildTitleContentView(title, content);
			if (view != null) {
				IncentiveToast.getInstance().showView(view, 1);
			} else {
				title += '\n' + content;
				ToastUtils.showMessage(context, title);
			}
		}
	}
	
	/**
	 * For bookTitle B, chapter 3, section 2 and sectionName S the result is 《B》第3章第2节《S》记笔记一份.
	 */
	private String buildNoteTitle(String bookTitle, String sectionName, int chapter, int section){
		String ret = "《"+ bookTitle + "》"
				+ "第"+ chapter + "章" 
				+ "第" + section + "节"
				+"《" + sectionName + "》"
				+ "记笔记一份";
		return ret;
	}
	
	protected void execute(){
		
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the NoteSaver; both upload steps and error reports run there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPLOAD_COMPLETE:
				if(callback != null){
					callback.onResult(msg.arg1, getContent());
				}
				break;
			case MSG_PROCESS:
				processUploads();
				break;

			default:
				break;
			}
		}
	};
	
	private static final int MSG_UPLOAD_COMPLETE = 0;
	private static final int MSG_PROCESS = 1;

	// Uploads the image, then the audio, one step per message, and then runs execute()
	private void processUploads(){
		if(started){
			return;
		}
		if(context == null){
			notifyResult(ERROR_NO_CONTEXT);
			return;
		}

		if(!NetworkUtils.isNetworkAvailable(context)){
			notifyResult(ERROR_NO_NETWORK);
			return;
		}
		
		// Image first: a file takes precedence over bytes, and after starting an upload the method
		// returns, to be re-entered by MSG_PROCESS once the upload result is stored.
		if(!uploadedResources.containsKey("img")){
			if(imageFile != null){
				uploadFile(imageFile, "img");
				return;
			}else if(imageBytes != null){
				uploadBytes(imageBytes, "img", "note_image.jpg");
				return;
			}
		}
		if(audioFile != null && !uploadedResources.containsKey("mp3")){
			uploadFile(audioFile, "mp3");
		}else{
			if(imageFile != null || imageBytes != null){
				if(uploadedResources.containsKey("img")){
					// The uploaded resPath, not resWebPath, becomes the URL passed to the note
					// request, and an empty path becomes null. When no image or audio was given,
					// the URL set through the setter is kept.
					imageUrl = uploadedResources.get("img").localPath;
					if(TextUtils.isEmpty(imageUrl)){
						imageUrl = null;
					}
				}
			}
			if(audioFile != null){
				if(uploadedResources.containsKey("mp3")){
					audioUrl = uploadedResources.get("mp3").localPath;
					if(TextUtils.isEmpty(audioUrl)){
						audioUrl = null;
					}
				}
			}
			this.execute();
		}
	}

	/**
	 * Returns null after posting ERROR_PARSE when the response is not a JSON object; missing keys
	 * simply leave the matching path null.
	 */
	private ResourceInfo parseResource(String response){
		ResourceInfo info = null;
		try{
			JSONObject data = new JSONObject(response);
			info = new ResourceInfo();
			if(data.has("resPath")){
				info.localPath = data.getString("resPath");
			}
			if(data.has("resWebPath")){
				info.webPath = data.getString("resWebPath");
			}

		}catch (Exception e) {
			notifyResult(ERROR_PARSE);
			info = null;
		}

		return info;
	}

	private void uploadBytes(byte[] data, final String key, String filename){
		ApiClient.getInstance().uploadBytes(data, filename, new com.fenvilin.player.strongclasslib.entity.ResultCallback() {

			@Override
			public void onResult(boolean valid, String response) {
				if(valid){
					final ResourceInfo info = parseResource(response);
					// A null info means ERROR_PARSE was already posted, so no MSG_PROCESS follows
					// and the chain stops there.
					if(info != null){
						uploadedResources.put(key, info); 
						handler.sendEmptyMessage(MSG_PROCESS);
					}
				}else{
					notifyResult(ERROR_UPLOAD);
				}
			}
		});
	}

	private void uploadFile(File file, final String key){
		ApiClient.getInstance().uploadFile(file, new com.fenvilin.player.strongclasslib.entity.ResultCallback() {

			@Override
			public void onResult(boolean valid, String response) {
				if(valid){
					final ResourceInfo info = parseResource(response);
					if(info != null){
						uploadedResources.put(key, info); 
						handler.sendEmptyMessage(MSG_PROCESS);
					}	
				}else{
					notifyResult(ERROR_UPLOAD);				
				}
			}
		});
	}

	/**
	 * Errors travel through the handler as MSG_UPLOAD_COMPLETE, so the callback sees them on the
	 * handler's thread even when raised from an upload callback.
	 */
	protected void notifyResult(int code){
		Message msg = new Message();
		msg.what = MSG_UPLOAD_COMPLETE;
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

}
