/*
 * Creates a CPD log record or edits an existing one, and attaches a certificate image to it. A
 * CPDLog passed in the arguments puts the screen in UPDATE mode; otherwise a blank record is built
 * from the views. Text fields are edited in pushed child fragments or picker dialogs, and their
 * results are written back into currCpdLog; the views are refilled from that record each time the
 * view is recreated. Saving copies the views into currCpdLog and sends an add or update request,
 * and the server callback then pops the screen. A certificate is taken with the camera or picked
 * from the gallery, then rotated from its EXIF data and uploaded.
 */
package uk.org.pelvemex.dental.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.model.AddCpdLogResult;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.utils.DateUtils;
import uk.org.pelvemex.dental.widget.dialog.DateDialogFragment;
import uk.org.pelvemex.dental.widget.dialog.GetCertificateDialog;
import uk.org.pelvemex.dental.widget.dialog.ReplaceCertificateDialog;
import uk.org.pelvemex.dental.widget.dialog.TimePickerFragment;

public class AddCPDLogFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Result code a child fragment returns when it hands back a string under STRING_RESULT_KEY;
     * onActivityResult reads the extras only for this code.
     */
    public static final int SUCCESS_RESULT_CODE = 200;
    public static final String STRING_RESULT_KEY = "stringResult";
    /**
     * Request codes are all distinct so that onActivityResult can route each result to the field
     * or flow that asked for it: 1 to 4 for note editors, 101 to 103 for autocomplete lists, 105
     * for the certificate source dialog, and 1001 to 1003 for image capture, gallery pick and
     * replace.
     */
    public static final int LOCATION_REQUEST_CODE = 1;
    public static final int NOTES_REQUEST_CODE = 2;
    public static final int PROVIDER_REQUEST_CODE = 3;
    public static final int TITLE_REQUEST_CODE = 4;
    public static final int TOPIC_REQUEST_CODE = 101;
    public static final int SUB_TOPIC_REQUEST_CODE = 102;
    public static final int TYPE_OF_ACTIVITY_REQUEST_CODE = 103;
    public static final int REPLACE_CERTIFICATE_REQUEST_CODE = 1003;
    public static final int DIALOG_FRAGMENT_CERTIFICATE_REQUEST_CODE = 105;
    private static final int REQUEST_IMAGE_CAPTURE = 1001;
    private static final int REQUEST_GALLERY_IMAGE = 1002;
    private static final String PHOTO_DATE_TEMPLATE = "yyyyMMdd_HHmmss";
    private static final String JPG_EXTENSION = ".jpg";
    private static final String CERTIFICATE_COPY_PREFIX = "certificate";
    private static final int COPY_BUFFER_SIZE = 8192;

    /**
     * Starts as ADD and switches to UPDATE in onCreate whenever an arguments bundle is present.
     */
    private CpdLogModes mode = CpdLogModes.ADD;


    private TextView cpdDateText;
    private TextView cpdTopicText;
    private TextView cpdSubTopicText;
    private TextView cpdTitleText;
    private TextView cpdTimeSpentText;
    private TextView cpdTypeOfActivityText;
    private TextView cpdLocationText;
    private TextView cpdProviderText;
    private TextView cpdNotesText;
    private TextView cpdCertificateText;

    private Switch cpdIsCore;
    private Switch cpdIsVerified;

    /**
     * The record being edited, shared by every callback; child results and picker choices are
     * written here, so it must be non-null once the view exists.
     */
    private CPDLog currCpdLog;

    /**
     * Scroll offset saved in onDestroyView and restored in onViewCreated, so returning from a
     * pushed editor keeps the form at the same position.
     */
    private int scrollViewShiftY = 0;

    /**
     * Set once a certificate image is taken or picked. In ADD mode the upload must wait for the
     * server to return the new log id (ADD_CPD_LOG_REQUEST).
     */
    private boolean isCertificateUploadReq;

    /**
     * Local file that sendCertificate uploads; set by createImageFile before the camera runs, or
     * by setFileGalleryPath to the cache copy.
     */
    private String mCurrentPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Any non-null arguments bundle selects UPDATE, even if it holds no record under the
            // key.
            mode = CpdLogModes.UPDATE;
            currCpdLog = (CPDLog) bundle.getSerializable(CpdLogFragment.CPD_LOG_RECORD_KEY);
        }
    }


    @Override
    public int getLayoutID() {
        return R.layout.add_cpd_log_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.cpd_log_fragment_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view fields are bound before the base call, so they are already set if the base
        // implementation calls back into overridden methods such as initButtonClickListener.
        initFields(view);
        super.onViewCreated(view, savedInstanceState);
        ((ScrollView) getView().findViewById(R.id.scrollView)).setScrollY(scrollViewShiftY);

        // On the first creation in ADD mode the date defaults to today and a new record is built
        // from the views. On every later recreation, such as after a pushed editor is popped, the
        // views are refilled from currCpdLog, which holds the results written in onActivityResult.
        if (currCpdLog != null) {
            completeFields();
        } else {
            cpdDateText.setText(DateUtils.getCurrentDate());
            currCpdLog = getDataFromFields();
        }

    }

    @Override
    public void onDataReceived(int dataTypeReceived, ParseResult result, DataStoreKey key) {
        super.onDataReceived(dataTypeReceived, result, key);
        if (DentalAPI.ADD_CPD_LOG_REQUEST == dataTypeReceived) {
            // In ADD mode the log has no id until this response arrives, so a pending certificate
            // upload is sent here using the id the server returned.
            if (isCertificateUploadReq) {
                AddCpdLogResult parseResult = (AddCpdLogResult) result;
                sendCertificate(parseResult.getId());
            }
            // Add and update responses both close the form by popping back to the previous screen.
            getFragmentManager().popBackStack();
        } else if (DentalAPI.UPDATE_CPD_LOG_REQUEST == dataTypeReceived) {
            getFragmentManager().popBackStack();
        } else if (DentalAPI.DELETE_CERTIFICATE == dataTypeReceived) {
            // This confirms that the old certificate was removed. The flag is cleared, the view
            // change goes through runOnUiThread, and the picker opens straight away to choose the
            // replacement.
            currCpdLog.setHasCertificate(false);
            getBaseActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                }
            });
            showGetCertificateDialog();
        }
    }

    private void initFields(View v) {
        cpdDateText = (TextView) v.findViewById(R.id.addCpdDate);
        cpdTopicText = (TextView) v.findViewById(R.id.addCpdTopic);
        cpdSubTopicText = (TextView) v.findViewById(R.id.addCpdSubTopic);
        cpdTitleText = (TextView) v.findViewById(R.id.addCpdTitle);
        cpdTimeSpentText = (TextView) v.findViewById(R.id.addCpdTime);
        cpdTypeOfActivityText = (TextView) v.findViewById(R.id.addCpdTypeOfActivity);
        cpdLocationText = (TextView) v.findViewById(R.id.addCpdLocation);
        cpdProviderText = (TextView) v.findViewById(R.id.addCpdProvider);
        cpdNotesText = (TextView) v.findViewById(R.id.addCpdNotes);
        cpdCertificateText = (TextView) v.findViewById(R.id.addCpdCertificate);
        cpdIsCore = (Switch) v.findViewById(R.id.addCpdCoreTopicSwitch);
        cpdIsVerified = (Switch) v.findViewById(R.id.addCpdVerifiedSswitch);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scrollViewShiftY = ((ScrollView) getView().findViewById(R.id.scrollView)).getScrollY();
    }

    private void completeFields() {


        cpdDateText.setText(currCpdLog.getDate());
        cpdTopicText.setText(currCpdLog.getTopic());
        cpdSubTopicText.setText(currCpdLog.getSubTopic());
        cpdTitleText.setText(currCpdLog.getTitle());
        // Hour is zeroed and the stored minute total is set on the calendar, which rolls over
        // leniently: 90 minutes becomes hour 1, minute 30, and that time is then formatted for
        // display.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, currCpdLog.getMinutes());
        cpdTimeSpentText.setText(DateUtils.getStringFromTime(calendar.getTime()));

        // In UPDATE mode a system record shows a fixed label in place of its activity type.
        cpdTypeOfActivityText.setText(mode == CpdLogModes.UPDATE && currCpdLog.isSystemRecord() ? "Can't Be Edited" : currCpdLog.getCpdType());
        cpdProviderText.setText(currCpdLog.getProvider());
        cpdLocationText.setText(currCpdLog.getLocation());
        cpdNotesText.setTag(currCpdLog.getNotes());
        cpdIsCore.setChecked(currCpdLog.isCore());
        cpdIsVerified.setChecked(currCpdLog.isVerified());
    }

    @Override
    public void initButtonClickListener(View v) {
        cpdNotesText.setOnClickListener(this);

        // Editable records are either new records or non-system records being updated. Only these
        // get click handlers on the fields and switches; system records have both switches
        // disabled, and only the notes and save button respond.
        if (mode == CpdLogModes.UPDATE && !currCpdLog.isSystemRecord() || mode == CpdLogModes.ADD) {
            cpdDateText.setOnClickListener(this);
            cpdDateText.setOnClickListener(this);
            cpdLocationText.setOnClickListener(this);
            cpdSubTopicText.setOnClickListener(this);
            cpdTimeSpentText.setOnClickListener(this);
            cpdTitleText.setOnClickListener(this);
            cpdTopicText.setOnClickListener(this);
            cpdTypeOfActivityText.setOnClickListener(this);
            cpdCertificateText.setOnClickListener(this);
            cpdProviderText.setOnClickListener(this);

            cpdIsCore.setOnCheckedChangeListener(this);
            cpdIsVerified.setOnCheckedChangeListener(this);
        } else {
            cpdIsCore.setClickable(false);
            cpdIsCore.setEnabled(false);
            cpdIsVerified.setClickable(false);
            cpdIsVerified.setEnabled(false);
        }
        v.findViewById(R.id.saveChangesButton).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.addCpdCoreTopicSwitch:
                break;
            case R.id.addCpdVerifiedSswitch:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each field opens its own editor; the request code passed along tells onActivityResult
        // which field the returned value belongs to.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.addCpdDate:
                String currDate = cpdDateText.getText().toString();
                // An empty date field falls back to its hint, so the picker still gets a string to
                // parse.
                if (currDate.length() == 0) {
                    currDate = cpdDateText.getHint().toString();
                }
                showDatePicker(currDate);
                break;
            case R.id.addCpdTopic:
                launchAutoCompleteFragment(TOPIC_REQUEST_CODE, cpdTopicText.getText().toString());
                break;
            case R.id.addCpdSubTopic:
                launchAutoCompleteFragment(SUB_TOPIC_REQUEST_CODE, cpdSubTopicText.getText().toString());
                break;
            case R.id.addCpdTitle:
                launchNoteFragment(TITLE_REQUEST_CODE, cpdTitleText.getText().toString());
                break;
            case R.id.addCpdTime:
                String currTime = cpdTimeSpentText.getText().toString();
                if (currTime.length() == 0) {
                    currTime = cpdTimeSpentText.getHint().toString();
                }
                showTimePicker(currTime);
                break;
            case R.id.addCpdTypeOfActivity:
                launchAutoCompleteFragment(TYPE_OF_ACTIVITY_REQUEST_CODE, cpdTypeOfActivityText.getText().toString());
                break;
            case R.id.addCpdProvider:
                launchNoteFragment(PROVIDER_REQUEST_CODE, cpdProviderText.getText().toString());
                break;
            case R.id.addCpdLocation:
                launchNoteFragment(LOCATION_REQUEST_CODE, cpdLocationText.getText().toString());
                break;
            case R.id.addCpdNotes:
                // Notes are kept in the view's tag rather than its text, and that tag is what gets
                // passed to the editor and read back by fillCpdLog.
                launchNoteFragment(NOTES_REQUEST_CODE, (String) cpdNotesText.getTag());
                break;
            case R.id.addCpdCertificate:
                showUpdateCertificateDialog();
                break;
            case R.id.saveChangesButton:
                // A visible progress bar means a request is in flight, so repeated taps on save
                // are ignored until it finishes.
                if (getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE) {
                    approveChanges();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only SUCCESS_RESULT_CODE carries a string result; any other code leaves result
        // null.
        String result = null;
        if (resultCode == SUCCESS_RESULT_CODE) {
            Bundle bundle = intent.getExtras();
            result = bundle.getString(STRING_RESULT_KEY);
        }

        // Results for text fields update only the model; the views show them when onViewCreated
        // refills the form after the child fragment is popped.
        switch (requestCode) {
            case LOCATION_REQUEST_CODE:
                currCpdLog.setLocation(result);
                break;
            case NOTES_REQUEST_CODE:
                currCpdLog.setNotes(result);
                break;
            case PROVIDER_REQUEST_CODE:
                currCpdLog.setProvider(result);
                break;
            case TITLE_REQUEST_CODE:
                currCpdLog.setTitle(result);
                break;
            case TOPIC_REQUEST_CODE:
                currCpdLog.setTopic(result);
                break;
            case SUB_TOPIC_REQUEST_CODE:
                currCpdLog.setSubTopic(result);
                break;
            case TYPE_OF_ACTIVITY_REQUEST_CODE:
                currCpdLog.setCpdType(result);
                break;
            case DIALOG_FRAGMENT_CERTIFICATE_REQUEST_CODE:
                // For the certificate source dialog the result code carries the user's choice
                // rather than success or failure.
                switch (resultCode) {
                    case GetCertificateDialog.OPEN_LIBRARY:
                        openGallery();
                        break;
                    case GetCertificateDialog.OPEN_CAMERA:
                        dispatchTakePictureIntent();
                        break;
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                // The camera writes into the file made by createImageFile, so mCurrentPhotoPath
                // already points at the photo here. It is rotated in place before any upload.
                if (resultCode == Activity.RESULT_OK) {
                    isCertificateUploadReq = true;
                    rotateBitmap(mCurrentPhotoPath);
                    if (mode == CpdLogModes.UPDATE) {
                        sendCertificate(currCpdLog.getId());
                    }
                }
                break;
            case REQUEST_GALLERY_IMAGE:
                // setFileGalleryPath copies and rotates the picked image and returns false if it
                // cannot be read, in which case no upload is flagged.
                if (intent != null && setFileGalleryPath(intent)) {
                    isCertificateUploadReq = true;
                    if (mode == CpdLogModes.UPDATE) {
                        sendCertificate(currCpdLog.getId());
                    }
                }
                break;
            // Replacing means deleting first. The DELETE_CERTIFICATE callback then reopens the
            // picker.
            case REPLACE_CERTIFICATE_REQUEST_CODE:
                getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                getBaseActivity().getApi().doDeleteCertificate(currCpdLog.getId());
        }
    }


    private void showUpdateCertificateDialog() {
        // Replacing is offered only when an existing record already has a certificate; a new
        // record or one without a certificate goes straight to the source picker.
        if (currCpdLog.isHasCertificate() && mode == CpdLogModes.UPDATE) {
            ReplaceCertificateDialog dialog = new ReplaceCertificateDialog();
            dialog.setTargetFragment(this, REPLACE_CERTIFICATE_REQUEST_CODE);
            dialog.show(getFragmentManager(), ReplaceCertificateDialog.class.getName());
        } else
            showGetCertificateDialog();
    }

    private void showGetCertificateDialog() {
        GetCertificateDialog dialog = new GetCertificateDialog();
        dialog.setTargetFragment(this, DIALOG_FRAGMENT_CERTIFICATE_REQUEST_CODE);
        dialog.show(getActivity().getFragmentManager(), GetCertificateDialog.class.getName());
    }

    /**
     * Rotation and upload both work on a File path, and rotation rewrites the file, so the picked
     * image is copied into a new file in the app's cache and the user's original is left as it is.
     * It is read through the content resolver, so a provider that gives no file path works too.
     * Returns false when the image can't be read.
     */
    private boolean setFileGalleryPath(Intent intent) {
        Uri selectedImage = intent.getData();
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(selectedImage);
            File copy = File.createTempFile(CERTIFICATE_COPY_PREFIX, JPG_EXTENSION, getActivity().getCacheDir());
            FileOutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[COPY_BUFFER_SIZE];
                // Copies in chunks of up to COPY_BUFFER_SIZE bytes until read returns -1 at end of
                // stream; the finally block closes both streams even if a write throws.
                for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            // The path is set only after a complete copy, so a failed copy leaves the previous
            // path untouched.
            mCurrentPhotoPath = copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Rotation runs on the cache copy, which is the file that will later be uploaded.
        rotateBitmap(mCurrentPhotoPath);
        return true;
    }


    /**
     * The current text is handed to the editor as its starting value, and the target request code
     * set here comes back in onActivityResult.
     */
    private void launchNoteFragment(int targetRequestCode, String currStringKey) {
        NoteFragment fragment = new NoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString(NoteFragment.NOTE_MODE_KEY, currStringKey);
        fragment.setTargetFragment(this, targetRequestCode);
        getBaseActivity().setFragmentIntoContainer(fragment, 0, true, bundle);
    }

    private void launchAutoCompleteFragment(int targetRequestCode, String currStringKey) {
        AutoCompleteListFragment fragment = new AutoCompleteListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AutoCompleteListFragment.AUTO_COMPLETE_TEXT_KEY, currStringKey);
        fragment.setTargetFragment(this, targetRequestCode);
        getBaseActivity().setFragmentIntoContainer(fragment, 0, true, bundle);
    }

    /**
     * The progress bar is shown before the request and stays up until the response pops the
     * screen, which blocks a second save in onClick. The views are copied into currCpdLog first,
     * so the existing id and flags are kept.
     */
    private void approveChanges() {
        DentalAPI api = getBaseActivity().getApi();
        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        if (mode == CpdLogModes.UPDATE)
            api.doUpdateCpdLog(getDataFromFields(currCpdLog));
        else
            api.doAddCpdLog(getDataFromFields(currCpdLog));
    }

    /**
     * Builds a fresh record from the views; used only for the first record in ADD mode.
     */
    private CPDLog getDataFromFields() {
        return fillCpdLog(new CPDLog());
    }

    /**
     * Fills an existing record in place, keeping whatever fields fillCpdLog does not touch, such
     * as the id.
     */
    private CPDLog getDataFromFields(CPDLog cpdLog) {
        return fillCpdLog(cpdLog);
    }

    /**
     * Needs mCurrentPhotoPath to point at a rotated image file; the id is the server id of the log
     * the certificate belongs to.
     */
    private void sendCertificate(long id) {
        DentalAPI api = getBaseActivity().getApi();
        api.doUploadCertificate(id, new File(mCurrentPhotoPath));
    }

    private CPDLog fillCpdLog(CPDLog currCpdLog) {
        // For a system record only the notes are taken from the form; every other field keeps its
        // loaded value.
        if (currCpdLog.isSystemRecord()) {
            currCpdLog.setNotes((String) cpdNotesText.getTag());
        } else {
            currCpdLog.setCore(cpdIsCore.isChecked());
            currCpdLog.setVerified(cpdIsVerified.isChecked());
            currCpdLog.setCpdType(cpdTypeOfActivityText.getText().toString());
            currCpdLog.setSubTopic(cpdSubTopicText.getText().toString());
            currCpdLog.setTopic(cpdTopicText.getText().toString());
            currCpdLog.setLocation(cpdLocationText.getText().toString());
            currCpdLog.setDate(cpdDateText.getText().toString());
            currCpdLog.setNotes((String) cpdNotesText.getTag());
            currCpdLog.setProvider(cpdProviderText.getText().toString());

            Date time = null;
            // If the time text cannot be parsed, time stays null and the stored minute total is
            // left unchanged.
            try {
                time = DateUtils.getTimeFromString(cpdTimeSpentText.getText().toString());
            } catch (ParseException e) {
            }

            if (time != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                // Converts the parsed time of day to whole minutes: hour of day 2 and minute 15
                // gives 2 * 60 + 15 = 135.
                currCpdLog.setMinutes((calendar.get(Calendar.HOUR_OF_DAY)) * 60 + calendar.get(Calendar.MINUTE));
            }

     }
        return currCpdLog;
    }


    private void showDatePicker(String currDate) {
        DateDialogFragment f = new DateDialogFragment();
        Calendar cal = Calendar.getInstance();
        // If the date text cannot be parsed, the calendar keeps the current date, so the picker
        // opens on today.
        try {

            Date date = DateUtils.getDateFromString(currDate);
            cal.setTime(date);
        } catch (ParseException e) {
        }
        Bundle args = new Bundle();
        args.putInt("year", cal.get(Calendar.YEAR));
        // Month is passed in Calendar's zero-based form, the same form onDateSet receives back.
        args.putInt("month", cal.get(Calendar.MONTH));
        args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
        f.setCallBack(new DateSelectedListener());
        showDialog(f, args);
    }

    private void showTimePicker(String currTime) {
        TimePickerFragment f = new TimePickerFragment();
        // Opens at the field's time, or at the current clock time when the text cannot be parsed.
        Calendar cal = getCpdLogTime(currTime);
        Bundle args = new Bundle();
        args.putInt(TimePickerFragment.DATE_HOUR_EXTRA, cal.get(Calendar.HOUR_OF_DAY));
        args.putInt(TimePickerFragment.DATE_MINUTE_EXTRA, cal.get(Calendar.MINUTE));
        f.setCallback(new TimeSelectedListener());
        showDialog(f, args);
    }

    /**
     * Turns the displayed time text into a calendar for the picker; a parse failure returns a
     * calendar set to now rather than throwing.
     */
    private Calendar getCpdLogTime(String currTime) {
        Calendar cal = Calendar.getInstance();
        try {
            Date date = DateUtils.getTimeFromString(currTime);
            cal.setTime(date);
        } catch (ParseException e) {
        }
        return cal;
    }


    /**
     * Attaches the picker's start values and shows it, tagged with its class name.
     */
    private void showDialog(DialogFragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        fragment.show(getBaseActivity().getFragmentManager(), fragment.getClass().getName());
    }

    /**
     * Writes the chosen date to both the model and the view, so the two match without waiting for
     * a refill.
     */
    private class DateSelectedListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            // The day is set on a calendar so the date is formatted with the same DateUtils helper
            // used elsewhere.
            cal.set(year, month, day);
            String result = DateUtils.getStringFromDate(cal.getTime());
            currCpdLog.setDate(result);
            cpdDateText.setText(result);
        }
    }

    /**
     * Stores the chosen duration as a minute total on the model and shows the same calendar's time
     * in the field, so model and view are derived from one value.
     */
    private class TimeSelectedListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.AM_PM, Calendar.HOUR);
            currCpdLog.setMinutes(calendar.get(Calendar.HOUR_OF_DAY) * 60 + minute);
            cpdTimeSpentText.setText(DateUtils.getStringFromTime(calendar.getTime()));
        }

    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // Creating the file also sets mCurrentPhotoPath, which the capture result relies
                // on later.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera is told to write the full-size image to this file instead of
                // returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // The timestamp becomes the temp file's prefix, and createTempFile appends its own unique
        // part before the extension.
        String timeStamp = new SimpleDateFormat(PHOTO_DATE_TEMPLATE).format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(timeStamp, JPG_EXTENSION, storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void openGallery() {
        // The picked item is returned as a content Uri in the result intent's data, which
        // setFileGalleryPath reads.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_GALLERY_IMAGE);
    }

    /**
     * Rewrites the image file in place: it is decoded at half size, rotated by the angle from its
     * EXIF orientation, and saved as JPEG at quality 85.
     */
    private void rotateBitmap(String filePath) {
        int orientation = getImageRotation(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each side, so a 4000 x 3000 photo is decoded as 2000 x 1500, a
        // quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // Filtering is on so the rotated pixels are smoothed; with an angle of 0 the bitmap keeps
        // its orientation and is only re-encoded.
        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            newBmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both bitmaps are recycled whether or not the write succeeded, releasing their pixel
            // memory straight away.
            bmp.recycle();
            newBmp.recycle();
        }
    }


    /**
     * Maps the EXIF orientation tag to a clockwise rotation in degrees. Any other tag value, such
     * as a mirrored orientation, and any read failure give 0.
     */
    private static int getImageRotation(String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            // A file with no orientation tag reads as ORIENTATION_NORMAL and so needs no rotation.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * ADD sends a new log and uploads any certificate once the add response returns the new id;
     * UPDATE sends changes to an existing log and uploads a certificate as soon as it is chosen.
     */
    public enum CpdLogModes {ADD, UPDATE}

}
