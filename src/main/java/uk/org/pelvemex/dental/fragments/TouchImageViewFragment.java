/*
 * Displays one image, whose location comes from the fragment arguments, in a touch-zoomable view.
 * onCreate reads the location, and onViewCreated builds a new image view for it inside the
 * layout's container.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import ru.truba.touchgallery.TouchView.FileTouchImageView;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;

/**
 * Shows the image named by the IMAGE_URL_KEY argument in a touch-zoomable view.
 */
public class TouchImageViewFragment extends BaseFragment {

	private String imageUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Bundle.getString returns null when the key is absent, so imageUrl is empty only when
			// there are no arguments at all.
			imageUrl = bundle.getString(CertificateDetailsFragment.IMAGE_URL_KEY);
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.cpd_certificate_touch_image_layout;
	}

	@Override
	public int getFragmentTitleResource() {
		return R.string.certificate_fragment_title;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FrameLayout layout = (FrameLayout) view
				.findViewById(R.id.touchImageContainer);
		// Clearing first ensures each created view holds just the one image view added below.
		layout.removeAllViews();
		final FileTouchImageView imageView = new FileTouchImageView(
				getActivity().getApplicationContext());

		imageView.setUrl(imageUrl);

		layout.addView(imageView);
	}

}
