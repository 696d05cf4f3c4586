/*
 * Base class for the app's fragments, holding a weak reference to the attached Context, the
 * app-wide SessionManager and a resumed flag that is true only between onResume and onPause.
 * Subclasses check these before touching the activity or showing state from callbacks.
 */
package com.lorratix.android.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.app.AppController;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment{
    /**
     * True only when onAttach has run, the Context is still reachable, and the fragment is between
     * onResume and onPause.
     */
    public boolean isActive(){
        return contextRef!=null&&contextRef.get()!=null&&resumed;
    }

    public boolean resumed=false;
    public WeakReference<Context>contextRef;
    public SessionManager sessionManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held weakly, so the fragment does not keep the Context from being garbage-collected;
        // get() can then return null.
        contextRef=new WeakReference<>(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fetched before super.onCreate, so it is set before any subclass onCreate code that runs
        // after its own super call.
        sessionManager = AppController.getInstance().getSessionManager();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed=true;
    }

    public interface FragmentNavigation{
        void pushFragment(Fragment fragment);
    }
}
