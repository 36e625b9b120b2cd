/*
 * Parses scanned QR text through QrCodeHelper and returns a LiveData that receives an integer code
 * paired with a result object. Only the latest parse task is kept, and it is disposed when the
 * ViewModel is cleared.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.QrCodeHelper;
import com.fenvilin.letalk.rx.ValueDisposableObserver;

public class CaptureViewModel
    extends ViewModel {

  private MutableLiveData<Pair<Integer, Object>> captureResult = null;
  private ValueDisposableObserver<Void[], Pair<Integer, Object>> captureTask;

  public CaptureViewModel() {
  }

  public LiveData<Pair<Integer, Object>> startCapture(String qrContent) {
    if (captureTask != null) {
      captureTask.dispose();
    }
    // Each scan gets a fresh holder, so observers of an earlier one receive nothing from this
    // parse.
    captureResult = new MutableLiveData<>();
    captureTask = QrCodeHelper.parseQrContent(qrContent, captureResult);
    return captureResult;
  }

  @Override
  protected void onCleared() {
    if (captureTask != null) {
      captureTask.dispose();
      captureTask = null;
    }
    super.onCleared();
  }
}
