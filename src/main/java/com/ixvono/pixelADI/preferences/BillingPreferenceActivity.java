/*
 * A PreferenceActivity base that gives its subclasses an AppCompatDelegate and a billing
 * processor. onCreate builds the processor before the delegate is set up. setPriceText fills a
 * button from a worker thread, buyClicked and onActivityResult route the purchase flow through
 * AppUtils and the processor, and onDestroy calls the processor's c().
 */
package com.ixvono.pixelADI.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;

import com.b.a.a.a.c_2;
import com.b.a.a.a.h;
import com.ixvono.pixelADI.util.AppUtils;

public class BillingPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;
    c_2 billingProcessor;
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // init billing
        initBilling();
        
        // set up the delegate
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
    }
    
    protected void initBilling () {
        // Called from onCreate before the delegate is set up, so the processor already exists when
        // a subclass's onCreate continues after super.onCreate.
        billingProcessor = AppUtils.createBillingProcessor();
    }
    
    public void setPriceText (final Button button) {
        // The wait runs off the UI thread: it polls billingProcessor.d() every 50 ms and only then
        // looks up the "designkit" item.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run () {
                // wait until billing is ready
                while (!billingProcessor.d()) {
                    try {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
    
                final h item = billingProcessor.c("designkit");
    
                // A null item leaves the button text unchanged; the text is set through
                // runOnUiThread because the view belongs to the UI thread.
                if (item != null) runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        button.setText(item.o);
                    }
                });
            }

        });
        
        thread.start();
    }
    
    public AppCompatDelegate getDelegate () {
        // Created on first use and reused afterwards, so onCreate and the subclasses share one
        // delegate.
        if (delegate == null) delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }
    
    public void buyClicked (View view) {AppUtils.purchase(billingProcessor, this);}
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
        // The processor's a(...) sees every result first; only when it returns false does the base
        // class handle it.
        if (!billingProcessor.a(requestCode, resultCode, intent)) super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onDestroy () {
        // The null check skips c() when no processor was ever created; otherwise c() runs before
        // the base class teardown.
        if (billingProcessor != null) {
            billingProcessor.c();
        }
        
        super.onDestroy();
    }
}
