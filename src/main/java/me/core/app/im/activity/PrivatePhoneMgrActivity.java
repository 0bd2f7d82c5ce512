/*
 * Hosts PrivatePhoneMgrFragment in fl_container, under a back control that closes the screen. The
 * activity itself only inflates the layout and attaches the fragment.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import me.core.app.im.phonenumber.PrivatePhoneMgrFragment;

@Deprecated
public class PrivatePhoneMgrActivity extends DTActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(me.elrania.app.im.core.R.layout.activity_private_phone_mgr);
        View backView = this.findViewById(me.elrania.app.im.core.R.id.private_mgr_back);
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrivatePhoneMgrActivity.this.finish();
            }
        });

        // A non-null state means the fragment manager restores the earlier fragment, so adding
        // another here would stack a second copy in fl_container.
        if (savedInstanceState == null) {
            PrivatePhoneMgrFragment fragment = PrivatePhoneMgrFragment.newInstance();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(me.elrania.app.im.core.R.id.fl_container, fragment);
            transaction.commit();
        }
    }

}
