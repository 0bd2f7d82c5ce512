package me.core.app.im.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.search.SearchController;
import me.elrania.app.im.core.R;

/**
 * Searches what "extra_type" names: 4 conversations and contacts, 5 favorite messages, 6 the
 * messages of the conversation under "conId". Results follow the typed text.
 */
public class DTSearchActivity extends DTActivity implements View.OnClickListener {
    private EditText mSearchEdit;
    private SearchController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        mSearchEdit = (EditText) findViewById(R.id.search_contact_edit);
        mController = new SearchController(this);
        // Mode 6 reads the keyword, so it is set first.
        mController.setKeyword(getIntent().getStringExtra("conId"));
        mController.setMode(getIntent().getIntExtra("extra_type", 4));
        mController.bindList((ListView) findViewById(R.id.SearchLayout_users_list));
        findViewById(R.id.SearchLayout_Button).setOnClickListener(this);
        findViewById(R.id.iv_search_clear).setOnClickListener(this);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mController.search(s.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_search_clear) {
            mSearchEdit.setText("");
        } else {
            finish();
        }
    }
}
