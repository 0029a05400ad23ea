/*
 * Offers a searchable list of existing topics, sub topics or types of activity and returns the
 * chosen text to the fragment that opened it. The target request code, read in onCreate, picks the
 * table, column, title and length limit. A cursor loader on the whole table signals when rows are
 * ready or change, and each signal, like each edit of the search box, runs a LIKE query whose
 * cursor goes into the adapter. Tapping a row copies its value into the box, and the save button
 * passes the box's text back through the target's onActivityResult before popping the screen.
 */
package uk.org.pelvemex.dental.fragments;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.adapter.AutoCompleteListAdapter;
import uk.org.pelvemex.dental.db.ContentDescriptor;
import uk.org.pelvemex.dental.db.TableUtil;
import uk.org.pelvemex.dental.definitions.BaseFragment;

/**
 * Lets the user type or pick one value and hands it back to the target fragment. The target
 * request code picks the table: sub topics, types of activity, or for anything else topics.
 */
public class AutoCompleteListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument key for the text shown in the search box when the screen opens.
     */
    public static final String AUTO_COMPLETE_TEXT_KEY = "currStringKey";
    /**
     * Topic column and URI are the defaults; onCreate replaces both for the sub topic and type of
     * activity codes.
     */
    private String columnName = ContentDescriptor.Topics.TOPIC_NAME;
    private Uri uri = ContentDescriptor.Topics.URI;
    private EditText editText;
    /**
     * Starting text from the arguments; null leaves the box empty.
     */
    private String currText;
    private ListView listView;
    private AutoCompleteListAdapter adapter;

    @Override
    public int getLayoutID() {
        return R.layout.auto_complete_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        // The type of activity code gives its title, the topic code the topic title, and any other
        // code the sub topic title.
        return getTargetRequestCode() == AddCPDLogFragment.TYPE_OF_ACTIVITY_REQUEST_CODE ?
                R.string.type_of_activity_title :
                getTargetRequestCode() == AddCPDLogFragment.TOPIC_REQUEST_CODE ?
                        R.string.topic_title : R.string.sub_topic_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            currText = bundle.getString(AUTO_COMPLETE_TEXT_KEY);
        }

        // Codes other than the sub topic and type of activity codes keep the topic URI set in the
        // field.
        switch (getTargetRequestCode()) {
            case AddCPDLogFragment.SUB_TOPIC_REQUEST_CODE:
                columnName = ContentDescriptor.Subtopics.SUB_TOPIC_NAME;
                uri = ContentDescriptor.Subtopics.URI;
                break;
            case AddCPDLogFragment.TYPE_OF_ACTIVITY_REQUEST_CODE:
                columnName = ContentDescriptor.TypeofActivities.TYPE_OF_ACTIVITY_NAME;
                uri = ContentDescriptor.TypeofActivities.URI;
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here; onLoadFinished does not use its cursor and only
        // triggers the filtered query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same projection as the filtered query but with no selection, so the loader watches the
        // whole table.
        return new CursorLoader(getActivity(), uri,
                new String[]{TableUtil.ID, columnName}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns its cursor and only says the table has (new) rows: the list shows the
        // search box's filtered query, whose cursor the adapter owns.
        textWatcher.afterTextChanged(editText.getText());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the adapter's cursor is dropped; the loader's own cursor is never handed to the
        // adapter.
        adapter.changeCursor(null);
    }

    @Override
    public void initButtonClickListener(View view) {
        super.initButtonClickListener(view);
        view.findViewById(R.id.saveChangesButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.saveChangesButton:
                saveChanges();
                break;
        }
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.autoCompleteList);
        adapter = new AutoCompleteListAdapter(getActivity().getApplicationContext(), null,
                columnName);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        editText = (EditText) view.findViewById(R.id.searchBox);
        // The watcher is added before setText so the opening text runs the first filtered query; a
        // null currText gives an empty box and the pattern "%%", which matches every row.
        editText.addTextChangedListener(textWatcher);

        // Filters are set before the starting text, since TextView applies its input filters to
        // text passed to setText as well.
        setFilter();
        editText.setText(currText);
    }

    private void setFilter() {
        // Type of activity text is limited to 50 characters, topics and sub topics to 100; any
        // other request code gets no length limit.
        if (getTargetRequestCode() == AddCPDLogFragment.TYPE_OF_ACTIVITY_REQUEST_CODE) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        } else if (getTargetRequestCode() == AddCPDLogFragment.TOPIC_REQUEST_CODE) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        } else if (getTargetRequestCode() == AddCPDLogFragment.SUB_TOPIC_REQUEST_CODE) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }
    }

    private void saveChanges() {
        // The value goes back through the target's onActivityResult with SUCCESS_RESULT_CODE under
        // STRING_RESULT_KEY. The screen is popped even when there is no target.
        if (getTargetFragment() != null) {
            // The host activity's own intent carries the value, so the extra stays on that intent
            // after this screen has closed.
            Intent intent = getActivity().getIntent();
            intent.putExtra(AddCPDLogFragment.STRING_RESULT_KEY, editText.getText().toString());
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    AddCPDLogFragment.SUCCESS_RESULT_CODE, intent);
        }
        getFragmentManager().popBackStack();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AutoCompleteListAdapter adapter =
                    (AutoCompleteListAdapter) listView.getAdapter();
            Cursor c = adapter.getCursor();
            // The adapter's cursor is the latest filtered query, so the row position matches the
            // list on screen.
            c.moveToPosition(position);
            // Setting the text fires the watcher, which narrows the list to rows containing the
            // chosen value.
            editText.setText(c.getString(c.getColumnIndex(columnName)));
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The typed text is wrapped in % on both sides: typing "ortho" matches every row whose
            // column contains "ortho". A % or _ typed by the user acts as a LIKE wildcard. The
            // adapter gets a new cursor on each edit.
            adapter.changeCursor(getActivity().getContentResolver().query(
                    uri, new String[]{TableUtil.ID, columnName},
                    columnName + " like ?", new String[]{"%" + s.toString() + "%"}, null));
        }
    };
}
