/*
 * Runs the chat-record queries of one screen through ChatRepository: keyword search,
 * loadNonShareMessages, media entries, date entries, lookups by time or id, id-based loading, file
 * downloads and a session count. Each query has a LiveData result and a task field. A load
 * disposes its previous live task, hands the result holder to the repository, and stores the task
 * it returns. Every load except countRecords passes the holder field as it stands, so the matching
 * getter must be called first to create it. onCleared disposes every task that is still live.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.fenvilin.letalk.chat.ChatRepository;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.response.FileListResponse;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.ui.entity.date.DateEntity;
import com.fenvilin.letalk.ui.entity.media.MediaItem;

import java.util.List;

/**
 * 聊天记录查询ViewModel
 */

public class ChatRecordQueryViewModel extends ViewModel {

  private MutableLiveData<List<ChatMessage>> chatRecords;
  private MutableLiveData<List<ChatMessage>> keywordRecords;
  private MutableLiveData<List<MediaItem>> mediaRecords;
  private MutableLiveData<List<DateEntity>> dateRecords;
  private MutableLiveData<ChatMessage> singleRecord;
  /**
   * Each task field pairs with one of the holders. It is kept only so that the next load of the
   * same kind, or onCleared, can dispose it.
   */
  private ValueDisposableObserver<Void[], List<ChatMessage>> searchTask;
  private ValueDisposableObserver<Void[], List<ChatMessage>> keywordTask;
  private ValueDisposableObserver<Void[], List<MediaItem>> mediaTask;
  private ValueDisposableObserver<Void[], List<DateEntity>> dateTask;
  private ValueDisposableObserver<Void[], ChatMessage> singleTask;

  private MutableLiveData<FileListResponse> responseData;
  private ValueDisposableObserver<Void[], FileListResponse> responseTask;

  private MutableLiveData<List<ChatMessage>> filteredRecords;
  private ValueDisposableObserver<Void[], List<ChatMessage>> filterTask;

  private MutableLiveData<ChatMessage> recordAt;
  private ValueDisposableObserver<Void[], ChatMessage> recordTask;

  private MutableLiveData<Integer> countData;
  private ValueDisposableObserver<Void[], Integer> countTask;

  public MutableLiveData<List<ChatMessage>> getChatRecords() {
    if (chatRecords == null) {
      chatRecords = new MutableLiveData<>();
    }
    return chatRecords;
  }

  public MutableLiveData<FileListResponse> getResponseData() {
    if(responseData==null){
      responseData=new MutableLiveData<>();
    }
    return responseData;
  }

  public MutableLiveData<List<ChatMessage>> getFilteredRecords(){
    if(filteredRecords==null){
      filteredRecords=new MutableLiveData<>();
    }
    return filteredRecords;
  }

  public MutableLiveData<List<ChatMessage>> getKeywordRecords() {
    if (keywordRecords == null) {
      keywordRecords = new MutableLiveData<>();
    }
    return keywordRecords;
  }

  /**
   * Unlike the other getters, this one returns the read-only LiveData type, so callers can observe
   * it but not post to it.
   */
  public LiveData<ChatMessage> getRecordAt(){
    if(recordAt==null){
      recordAt=new MutableLiveData<>();
    }
    return recordAt;
  }

  public MutableLiveData<List<MediaItem>> getMediaRecords() {
    if (mediaRecords == null) {
      mediaRecords = new MutableLiveData<>();
    }
    return mediaRecords;
  }
  public MutableLiveData<List<DateEntity>> getDateRecords() {
    if (dateRecords == null) {
      dateRecords = new MutableLiveData<>();
    }
    return dateRecords;
  }

  public MutableLiveData<ChatMessage> getSingleRecord() {
    if (singleRecord == null) {
      singleRecord = new MutableLiveData<>();
    }
    return singleRecord;
  }

  /**
   * chatRecords goes to the repository as it stands; if getChatRecords has not run yet, that value
   * is null.
   */
  public void loadSearch(String chatId, String keyword) {
    // The isDisposed check skips a task that is already disposed, so a replaced search is
    // cancelled before the new one starts.
    if (searchTask != null && !searchTask.isDisposed()) {
      searchTask.dispose();
    }
    searchTask = ChatRepository.searchMessages(chatId, keyword, chatRecords);
  }

  public void loadKeyword(String chatId){
    if(keywordTask!=null&&!keywordTask.isDisposed()){
      keywordTask.dispose();
    }
    keywordTask=ChatRepository.loadNonShareMessages(chatId,keywordRecords);
  }

  public void loadMedia(String chatId){
    if(mediaTask!=null&&!mediaTask.isDisposed()){
      mediaTask.dispose();
    }
    mediaTask=ChatRepository.loadMediaEntries(chatId,mediaRecords);
  }

  public void loadDate(String chatId){
    if(dateTask!=null&&!dateTask.isDisposed()){
      dateTask.dispose();
    }
    dateTask=ChatRepository.loadDateEntries(chatId,dateRecords);
  }

  /**
   * The string parameter named keyword goes to findMessageByTime, and the result lands in
   * singleRecord.
   */
  public void loadSingle(String chatId,String keyword){
    if(singleTask!=null&&!singleTask.isDisposed()){
      singleTask.dispose();
    }
    singleTask=ChatRepository.findMessageByTime(chatId,keyword,singleRecord);
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Each check guards against a task that was never started (null) or is already disposed. All
    // nine task fields are covered here.
    if (searchTask != null && !searchTask.isDisposed()) {
      searchTask.dispose();
    }
    if(countTask!=null&&!countTask.isDisposed()){
      countTask.dispose();
    }
    if(keywordTask!=null&&!keywordTask.isDisposed()){
      keywordTask.dispose();
    }
    if(mediaTask!=null&&!mediaTask.isDisposed()){
      mediaTask.dispose();
    }
    if(dateTask!=null&&!dateTask.isDisposed()){
      dateTask.dispose();
    }
    if(singleTask!=null&&!singleTask.isDisposed()){
      singleTask.dispose();
    }
    if(responseTask!=null&&!responseTask.isDisposed()){
      responseTask.dispose();
    }
    if(filterTask!=null&&!filterTask.isDisposed()){
      filterTask.dispose();
    }
    if(recordTask!=null&&!recordTask.isDisposed()){
      recordTask.dispose();
    }
  }

  /**
   * Unlike the other loads, this one creates its own holder on first use and returns it, so the
   * same LiveData is reused across calls.
   */
  public LiveData<Integer> countRecords(ChatMessage config){
    if(countTask!=null&&!countTask.isDisposed()){
      countTask.dispose();
    }
    if(countData==null){
      countData=new MutableLiveData<>();
    }
    countTask=ChatRepository.loadSessionUnreadCount(config,countData);
    return countData;
  }

  /**
   * The ids list is passed to downloadFiles; responseData must already exist through
   * getResponseData.
   */
  public void loadResponse(List<String> ids) {
    if(responseTask!=null&&!responseTask.isDisposed()){
      responseTask.dispose();
    }
    responseTask=ChatRepository.downloadFiles(ids,responseData);
  }

  /**
   * idsToHide goes to loadMessagesByIds together with chatId. Results land in filteredRecords,
   * which getFilteredRecords must create first.
   */
  public void loadFiltered(String chatId, List<Integer> idsToHide) {
    if(filterTask!=null&&!filterTask.isDisposed()){
      filterTask.dispose();
    }
    filterTask=ChatRepository.loadMessagesByIds(chatId,idsToHide,filteredRecords);
  }

  /**
   * The int i is passed to findMessageById; recordAt must already exist through getRecordAt.
   */
  public void loadRecordAt(String chatId,int i){
    if(recordTask!=null&&!recordTask.isDisposed()){
      recordTask.dispose();
    }
    recordTask=ChatRepository.findMessageById(chatId,i,recordAt);
  }
}
