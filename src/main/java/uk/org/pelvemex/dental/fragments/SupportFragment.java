/*
 * Support screen that plays a help video and offers four buttons. The video is loaded from a
 * string resource and starts as soon as the view is created; it is stopped when the fragment
 * pauses. Contact-support and the two web-view screens replace content in the container that holds
 * this fragment's view. The remaining button opens the app's store page.
 */
package uk.org.pelvemex.dental.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.definitions.WebViewFragment;

public class SupportFragment extends BaseFragment {

	private MediaController controller;
	private VideoView videoView;

	@Override
	public int getLayoutID() {
		return R.layout.support_layout;
	}

	@Override
	public int getFragmentTitleResource() {
		return R.string.support_fragment_title;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initVideoView(view);
	}

	@Override
	public void onPause() {
		// Stops the video before the base pause so playback does not go on while the fragment is
		// not in the foreground.
		videoView.stopPlayback();
		super.onPause();
	}

	@Override
	public void initButtonClickListener(View view) {
		view.findViewById(R.id.contactSupportBut).setOnClickListener(this);
		view.findViewById(R.id.reportBugBut).setOnClickListener(this);
		view.findViewById(R.id.sendLoveBut).setOnClickListener(this);
		view.findViewById(R.id.illustratedGuidesBut).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contactSupportBut:
			// The target container is the parent of this fragment's root view, so the new fragment
			// takes this fragment's place.
			getBaseActivity().setFragmentIntoContainer(
					new ContactSupportFragment(),
					((ViewGroup) getView().getParent()).getId(), true, null);
			break;
		case R.id.reportBugBut:
			launchWebViewFragment(new ReportBugFragment());
			break;
		case R.id.sendLoveBut:
			String appPackageName = getBaseActivity().getPackageName();
			try {
				// Tries the store app's market: URI first; if no activity can handle it, the same
				// page opens as a web URL.
				getBaseActivity().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				getBaseActivity().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://play.google.com/store/apps/details?id="
										+ appPackageName)));
			}
			break;
		case R.id.illustratedGuidesBut:
			launchWebViewFragment(new IllustratedGuidesFragment());
			break;
		default:
			break;
		}
	}

	private void launchWebViewFragment(WebViewFragment fragment) {
		getBaseActivity().setFragmentIntoContainer(fragment,
				((ViewGroup) getView().getParent()).getId(), true, null);
	}

	private void initVideoView(View view) {
		videoView = (VideoView) view.findViewById(R.id.contactSupportVideoView);
		String viewSource = getBaseActivity().getString(
				R.string.support_video_url);
		videoView.setVideoURI(Uri.parse(viewSource));

		// The controller gives the user playback controls; start() runs right away, so the video
		// plays without a tap.
		controller = new MediaController(getActivity());
		videoView.setMediaController(controller);
		videoView.requestFocus();
		videoView.start();
	}

}
