/*
 * Loads, pages and deletes collected items through a CollectRepository that is created on demand,
 * using the Application as context. Each public load builds a fresh LiveData, hands it to the
 * repository and stores the returned task. removeCollect instead calls removeCachedCollect and
 * returns nothing.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.fenvilin.letalk.chat.CollectRepository;
import com.fenvilin.letalk.http.entity.setting.CollectEntity;
import com.fenvilin.letalk.rx.ValueDisposableObserver;

import java.util.List;
import java.util.Map;

public class CollectListModel extends AndroidViewModel {

  private MutableLiveData<List<CollectEntity>> collectList;
  private ValueDisposableObserver<Void[], List<CollectEntity>> collectListTask;

  private MutableLiveData<Pair<Integer, List<CollectEntity>>> pagedCollects;
  private ValueDisposableObserver<Void[], Pair<Integer, List<CollectEntity>>> pagedCollectsTask;

  private MutableLiveData<Pair<Integer, CollectEntity>> deleteResult;
  private ValueDisposableObserver<Void[], Pair<Integer, CollectEntity>> deleteTask;

  private CollectRepository collectRepo;

  public CollectListModel(@NonNull Application application) {
    super(application);
  }

  /**
   * Creates the repository on first use. Every public method calls this first, so once onCleared
   * has nulled the field, a later call would build a new repository.
   */
  public void ensureRepo() {
    if (collectRepo == null) {
      collectRepo = new CollectRepository();
    }
  }

  public LiveData<List<CollectEntity>> getCollectList() {
    ensureRepo();
    // A new holder is made on every call, so callers must observe the returned LiveData; a holder
    // from an earlier call gets nothing from this load.
    collectList = new MutableLiveData<>();
    collectListTask = collectRepo.loadCachedCollects(getApplication(), collectList);
    return collectList;
  }

  public LiveData<Pair<Integer, List<CollectEntity>>> loadPagedCollects(Map<String, Object> data, boolean loadFromNet) {
    ensureRepo();
    pagedCollects = new MutableLiveData<>();
    // loadFromNet is passed straight through to fetchCollects, and the Integer in the result pair
    // is set by the repository.
    pagedCollectsTask = collectRepo.fetchCollects(getApplication(), data, pagedCollects, loadFromNet);
    return pagedCollects;
  }

  public LiveData<Pair<Integer, CollectEntity>> deleteCollectItem(CollectEntity entity) {
    ensureRepo();
    deleteResult = new MutableLiveData<>();
    // The result pair from deleteCollect carries an Integer with the entity it concerns, posted
    // into this fresh holder.
    deleteTask = collectRepo.deleteCollect(entity, deleteResult);
    return deleteResult;
  }

  /**
   * Uses the Context the caller passes rather than getApplication.
   */
  public void removeCollect(Context context, CollectEntity collectEntity) {
    ensureRepo();
    collectRepo.removeCachedCollect(context, collectEntity);
  }


  /**
   * Releases the repository before dropping the reference. Also disposes the running tasks so
   * they stop posting after clearing.
   */
  @Override
  protected void onCleared() {
    super.onCleared();
    if (collectRepo != null) {
      collectRepo.release();
    }
    if (deleteTask != null && !deleteTask.isDisposed()) {
      deleteTask.dispose();
    }
    if (collectListTask != null && !collectListTask.isDisposed()) {
      collectListTask.dispose();
    }
    if (pagedCollectsTask != null && !pagedCollectsTask.isDisposed()) {
      pagedCollectsTask.dispose();
    }
    // After disposal the task, repository and paging fields are set to null; collectList and
    // deleteResult keep their last holders.
    collectListTask = null;
    pagedCollectsTask = null;
    deleteTask = null;
    collectRepo = null;
    pagedCollects = null;
  }
}
