/*
 * Base for the app's fragments: onCreate builds one Toast that showToast later reuses on the UI
 * thread, the action bar's home button navigates up, and subclasses can cancel a stored request. A
 * subclass must let super.onCreate run before showToast is used.
 */
package com.code.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.code.util.RequestTask;

public abstract class BaseFragment extends Fragment {

    /**
     * Created once in onCreate, so each showToast call reuses this one Toast object.
     */
    Toast toast;

    RequestTask asyncTask;

    /**
     * Can be called from a worker thread because the text, duration and show all run on the UI
     * thread. It throws if the fragment is detached, since getActivity() is then null.
     */
    public void showToast(final String msg, final int duration) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                toast.setText(msg);
                toast.setDuration(duration);
                toast.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(getActivity());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void cancelRequest() {
        try {
            if (asyncTask != null) {
                asyncTask.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
    }
}
