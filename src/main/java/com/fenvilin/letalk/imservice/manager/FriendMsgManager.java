package com.fenvilin.letalk.imservice.manager;

import de.greenrobot.event.EventBus;

import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.FriendRequestInfo;
import com.fenvilin.letalk.imservice.event.FriendNotifyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the friend requests and unread count cached from the local database. Each database access
 * first reopens the database for the current peer id if it is closed.
 */
public class FriendMsgManager extends BaseManager {
	/**
	 * Built eagerly, and the constructor takes the IMLoginManager singleton at class load; context
	 * stays unset until setup runs.
	 */
	private static FriendMsgManager instance = new FriendMsgManager();
	private IMLoginManager userInfoManager;		// 登陆信息，用户信息
	private List<FriendRequestInfo> friendMessages;
	private int unreadCount;

	public static FriendMsgManager getInstance() {
		return instance;
	}

	public FriendMsgManager() {
		userInfoManager=IMLoginManager.getInstance();
		friendMessages = new ArrayList<>();
		unreadCount = 0;
	}

	@Override
	public void onInit() {
	}

	public void clearCache(){
		// Only empties the list. unreadCount keeps its last value until the next load.
		friendMessages.clear();
	}

	public void start() {
		refresh();

		// onStop is empty, so start only loads from the database.
		onStop();
	}

	public void refresh() {
		loadFromDatabase();
	}

	public void onStop() {

	}
	
	// Add a confirm friend message
	public void addConfirmFriendMessage(FriendRequestInfo friendRequest){
		saveMessage(friendRequest);
		postEvent(FriendNotifyEvent.CONFIRM_FRIEND_MSG_NOTIFY);
	}
	
	// Add a new friend message
	public void addNewFriendMessage(FriendRequestInfo friendRequest){
		saveMessage(friendRequest);
		postEvent(FriendNotifyEvent.NEW_FRIEND_MSG_NOTIFY);
	}
	
	// Save a friend message to the local database
	private void saveMessage(FriendRequestInfo friendRequest){
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		// database maybe closed,and then reopen
		if (!databaseManager.isInitialized()) {
			long logId = userInfoManager.getPeerId();
			databaseManager.init(context, logId);
		}

		// Insert the message into the local database
		databaseManager.saveFriendRequest(friendRequest);
		// Reloading after the insert updates unreadCount before the add methods post their event,
		// so subscribers read the new count.
		loadFromDatabase();
	}

	// Check a friend message from the local database
	public FriendRequestInfo findMessage(long fromId, long toId){
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		// database maybe closed,and then reopen
		if (!databaseManager.isInitialized()) {
			long logId = userInfoManager.getPeerId();
			databaseManager.init(context, logId);
		}

		return databaseManager.getFriendRequest(fromId, toId);
	}
	
	// Load the friend messages
	public void loadFromDatabase(){
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		// database maybe closed,and then reopen
		if (!databaseManager.isInitialized()) {
			long logId = userInfoManager.getPeerId();
			databaseManager.init(context, logId);
		}

		// Replaces the cached list rather than merging into it, and unreadCount comes from the
		// database rather than the list.
		friendMessages = databaseManager.getFriendRequests();
		// Get the unread message count
		unreadCount = databaseManager.getUnreadFriendRequestCount();
	}
	
	// Get the unread friend message count
	public int getUnreadCount(){
		return unreadCount;
	}

	// Get all friend message
	public List<FriendRequestInfo> getMessages(){
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		// database maybe closed,and then reopen
		if (!databaseManager.isInitialized()) {
			long logId = userInfoManager.getPeerId();
			databaseManager.init(context, logId);
		}

		friendMessages = databaseManager.getFriendRequests();
		return friendMessages;
	}
	
	// Post an event for friend
	public synchronized void postEvent(FriendNotifyEvent event) {
		// EventBus keeps one sticky event per class, so a later sticky subscriber sees only the
		// most recent FriendNotifyEvent.
		EventBus.getDefault().postSticky(event);
	}
	
	// Clear all unread count of friend notifications
	public void clearNotifications(){
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		// database maybe closed,and then reopen
		if (!databaseManager.isInitialized()) {
			long logId = userInfoManager.getPeerId();
			databaseManager.init(context, logId);
		}

		// Reloading after marking read brings unreadCount down to what the database reports before
		// FRIEND_NOTIFY_CLEAR is posted.
		databaseManager.markFriendRequestsRead();
		loadFromDatabase();
		postEvent(FriendNotifyEvent.FRIEND_NOTIFY_CLEAR);
	}

	public void saveMessages(List<FriendRequestInfo> list) {
		// A null or empty list writes nothing and posts no event.
		if(list != null && !list.isEmpty()) {
			DatabaseManager databaseManager = DatabaseManager.getInstance();
			// database maybe closed,and then reopen
			if (!databaseManager.isInitialized()) {
				long logId = userInfoManager.getPeerId();
				databaseManager.init(context, logId);
			}

			databaseManager.saveFriendRequests(list);
			loadFromDatabase();
			postEvent(FriendNotifyEvent.CONFIRM_FRIEND_MSG_NOTIFY);
			// Both events share one class, so only NEW_FRIEND_MSG_NOTIFY stays sticky for
			// subscribers that register later.
			postEvent(FriendNotifyEvent.NEW_FRIEND_MSG_NOTIFY);
		}
	}

}
