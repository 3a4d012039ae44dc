/*
 * Runs one web-service call on a background thread behind a loading dialog, then hands the web
 * service back on the main thread. The subclass supplies call, which does the request, and
 * onFinished, which reads the result or the error message from the same web-service object. The
 * dialog is made in the constructor, shown in onPreExecute and dismissed in onPostExecute or
 * onCancelled.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.WebService;

/**
 * Runs one web-service call behind a loading dialog. A failure leaves its message on the web
 * service, where onFinished reads it; a cancelled task only closes its dialog.
 */
public abstract class WebServiceTask<W extends WebService> extends AsyncTask<Void, Void, Void> {
    private final Activity mActivity;
    private final W mWebService;
    private final Dialog mProgressDialog;

    protected WebServiceTask(Activity activity, W webService) {
        mActivity = activity;
        mWebService = webService;
        // The dialog is only built here; onPreExecute shows it.
        mProgressDialog = Common.showLoadingDialog(activity);
    }

    protected abstract void call(W webService) throws Exception;

    protected abstract void onFinished(W webService);

    @Override
    protected void onPreExecute() {
        // A non-cancelable dialog keeps the user from dismissing it while the call runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The two specific catches must come before the general one, or Exception would catch them
        // first.
        try {
            call(mWebService);
        } catch (RentCafeResidentException e) {
            mWebService.setErrorMessage(e.getMessage());
        } catch (RentCafeCertificateException e) {
            mWebService.setErrorMessage(mActivity.getString(R.string.err_certificate));
        } catch (Exception e) {
            // Only unexpected failures are logged; the user sees the general message.
            Common.logException(e);
            mWebService.setErrorMessage(mActivity.getString(R.string.err_msg_general));
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask calls this instead of onPostExecute, so onFinished never runs.
        mProgressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Void result) {
        mProgressDialog.dismiss();
        onFinished(mWebService);
    }
}
