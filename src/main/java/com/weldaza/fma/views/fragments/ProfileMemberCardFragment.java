/*
 * Displays a member card for the selected profile: contact details, an optional photo and a
 * check-in barcode drawn off the UI thread. onCreateView must run first, because it binds every
 * view field that the later steps write to. When profiles arrive, onProfilesLoaded first fills the
 * text fields through bindMemberInfo and then hands the check-in id to showCheckInBarcode.
 * showCheckInBarcode pads the value for EAN formats and starts a worker thread that encodes it
 * into a bitmap. The bitmap is posted back to the UI thread, where it replaces the loading
 * spinner. onViewCreated separately sets the top bar title from the gym contact and wires the back
 * action.
 */
package com.weldaza.fma.views.fragments;

import usecase.GetSelectedGymId;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.navigation.fragment.FragmentKt;

import com.weldaza.fma.R;
import com.weldaza.fma.core.compose.toolbars.TopBarJvmKt;
import com.weldaza.fma.core.data.remote.model.GymInfo;
import com.weldaza.fma.core.data.remote.model.GymSettings;
import com.weldaza.fma.core.domain.SubscriberClientCheckInId;
import com.weldaza.fma.core.domain.CartUpdate;
import com.weldaza.fma.core.domain.ClientDetails;
import com.weldaza.fma.feature.common.text.StringUtils;
import com.weldaza.fma.feature.profile.domain.SubscriberClientProfile;
import com.weldaza.fma.imaging.ImageLoader;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.util.ViewUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import barcode.BarcodeFormatMapper;
import credentials.CredentialsManager;
import logging.AppLogger;
import navigation.NavigationHelperKt;

import java.util.Locale;

import kotlin.Unit;

import okhttp3.HttpUrl;

public class ProfileMemberCardFragment extends ProfileAbstractFragment {
    private TextView emailView;
    private TextView addressView;
    private TextView birthdayView;
    private ImageView photoImageView;
    private TextView cityView;
    private TextView stateView;
    private TextView nameView;
    private TextView phoneView;
    private TextView formattedPhoneView;
    private ImageView barcodeImageView;
    /**
     * Shows the padded barcode value as text, so it always matches what the barcode encodes.
     */
    private TextView identityCheckInView;
    /**
     * Spinner over the barcode area; it is hidden either when a bitmap arrives or when there is no
     * check-in id to encode.
     */
    private ProgressBar loadingIndicator;

    // EAN codes have a fixed length: pad with leading zeros and keep the last digits
    private String padBarcodeValue(String barcodeId, BarcodeFormat format) {
        String paddedId = barcodeId;
        // Formats other than EAN_13 and EAN_8 fall through, and their value is returned unchanged.
        switch(format) {
            case EAN_13: {
                int idLength = paddedId.length();
                String zeroPaddedId = "0000000000000" + paddedId;
                // Dropping idLength characters from the front keeps the last 13. For example,
                // "12345" becomes 13 zeros plus "12345" (18 chars), and substring(5) gives
                // "0000000012345". A 15-digit id keeps only its last 13 digits.
                paddedId = zeroPaddedId.substring(idLength).substring(0, 13);
                break;
            }
            case EAN_8: {
                int idLength = paddedId.length();
                String zeroPaddedId = "00000000" + paddedId;
                // Same scheme with 8 digits: "123" becomes "00000123".
                paddedId = zeroPaddedId.substring(idLength).substring(0, 8);
                break;
            }
        }
        return paddedId;
    }

    /**
     * Only phone, formatted phone, email, address and birthday are toggled; name, city and state
     * stay as bindMemberInfo left them.
     */
    private void setDetailsHidden(boolean hidden) {
        ViewUtils.setVisibility(phoneView, hidden ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibility(formattedPhoneView, hidden ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibility(emailView, hidden ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibility(addressView, hidden ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibility(birthdayView, hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Must run on the UI thread; renderBarcodeBitmap reaches it through runOnUiThread.
     */
    private void showBarcodeBitmap(ImageView imageView, Bitmap result) {
        imageView.setImageBitmap(result);
        ViewUtils.setVisibility(loadingIndicator, View.GONE);
    }

    /**
     * This runs on the worker thread started by generateBarcodeAsync. Only the finished bitmap is
     * posted to the UI thread. Once the fragment has left its activity nothing is drawn.
     */
    private void renderBarcodeBitmap(String data, BarcodeFormat format, ImageView barcodeTarget) {
        Activity activity = getActivity();
        if (activity == null) return;
        Resources resources = activity.getResources();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int verticalPadding = 10;
        // The barcode spans the screen width less 10 px on each side. A 1080 px wide display gives
        // a 1060 px bitmap.
        int width = size.x - verticalPadding * 2;
        int height = resources.getDimensionPixelSize(R.dimen.member_card_barcode_height);
        Writer generator = new MultiFormatWriter();
        Bitmap barcodeBitmap = null;
        try {
            // Upper-casing with Locale.US keeps the encoded text the same on every device locale.
            BitMatrix result = generator.encode(data.toUpperCase(Locale.US), format, width, height);
            barcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Copies the bit matrix one pixel at a time: set modules become black and the rest
            // white.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    barcodeBitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException error) {
            // If encoding fails, the bitmap stays null and nothing is posted, so the spinner is
            // left showing.
            error.printStackTrace();
        }
        final Bitmap result = barcodeBitmap;
        // Visibility is checked again after the slow encode, so a card that is no longer shown is
        // not updated.
        if (result != null && isVisible()) {
            activity.runOnUiThread(() -> showBarcodeBitmap(barcodeTarget, result));
        }
    }

    /**
     * Returns Unit so it can be passed to the Kotlin top bar as a function reference.
     */
    private Unit navigateBack() {
        NavigationHelperKt.navigateUp(FragmentKt.findNavController(this), getActivity());
        return Unit.INSTANCE;
    }

    private void loadPhoto(HttpUrl photoUrl) {
        // With a null URL nothing is loaded, and the image view keeps whatever it already had.
        if (photoUrl != null) {
            ImageLoader.with(this)
                    .load(photoUrl.toString())
                    .placeholder(getFMAApplication(), R.color.member_photo_placeholder)
                    .apply(GetSelectedGymId.getImageOptions())
                    .into(photoImageView);
        }
    }

    private void showCheckInBarcode(@NonNull CartUpdate update, SubscriberClientCheckInId checkInId) {
        String barcodeValue = null;

        // The format is resolved before the null check, so the barcode type is read even when no
        // barcode is drawn.
        BarcodeFormat format = BarcodeFormatMapper.toBarcodeFormat(update.getBarcodeType());

        if (checkInId != null) barcodeValue = checkInId.getValue();
        // Without a check-in id there is no barcode to draw: the spinner goes and the card shows none.
        if (barcodeValue == null) {
            ViewUtils.setVisibility(loadingIndicator, View.GONE);
            return;
        }

        // Padding happens before both drawing and the text label, so the printed digits match the
        // barcode.
        barcodeValue = padBarcodeValue(barcodeValue, format);

        // The bitmap arrives later from the worker thread, while the text label below is set right
        // away.
        generateBarcodeAsync(barcodeValue, barcodeImageView, format);
        identityCheckInView.setText(barcodeValue);

    }

    /**
     * Each call starts a separate thread and logs the value it is encoding.
     */
    public void generateBarcodeAsync(String barcodeValue, final ImageView barcodeTarget, final BarcodeFormat format) {
        AppLogger.d("Generating code for ID %s", barcodeValue);
        new Thread(() -> renderBarcodeBitmap(barcodeValue, format, barcodeTarget)).start();
    }

    protected void bindMemberInfo(@NonNull CartUpdate update, SubscriberClientProfile memberInfo) {
        // A null profile leaves every view exactly as it was.
        if (memberInfo == null) {
            return;
        }
        ClientDetails clientProfile = memberInfo.getClientDetails();
        String phoneNumber;
        // Picks the first non-empty number in the order primary, secondary, other. The length
        // calls require that primary and secondary are non-null.
        if (clientProfile.getPrimaryPhone().length() > 0) {
            phoneNumber = clientProfile.getPrimaryPhone();
        } else if (clientProfile.getSecondaryPhone().length() > 0) {
            phoneNumber = clientProfile.getSecondaryPhone();
        } else {
            phoneNumber = clientProfile.getOtherPhone();
        }

        // Format the number in national form for the location's country when it can be parsed
        CredentialsManager manager = getFMAApplication().getCredentialsManager();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber parsedPhoneNumber = null;
        LocationMBOSettings settings = manager.getLocationSettings();
        // The location's country code is used as the parse region; without location settings the
        // device locale's country is used instead.
        String countryCode = (settings == null) ? Locale.getDefault().getCountry() : settings.getLocationCountryCode();
        try {
            // Parsing needs the region for numbers written without an international prefix.
            parsedPhoneNumber = phoneUtil.parse(phoneNumber, countryCode);
        } catch (NumberParseException npe) {
            // keep the unformatted number
        }
        // Falls back to the raw number when parsing fails; otherwise it renders national format
        // for the parsed country.
        final String formattedPhoneNumber = (parsedPhoneNumber == null) ? phoneNumber : phoneUtil.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

        final String name = clientProfile.getFirstName() + " " + clientProfile.getLastName();
        nameView.setText(name);
        // This view shows getPhone(), which is separate from the fallback number chosen above.
        phoneView.setText(clientProfile.getPhone());
        // The formatted line is hidden when no number was found or the chosen one is empty.
        if (formattedPhoneNumber != null && !formattedPhoneNumber.equals("")) {
            ViewUtils.setVisibility(formattedPhoneView, View.VISIBLE);
            formattedPhoneView.setText(formattedPhoneNumber);
        } else {
            ViewUtils.setVisibility(formattedPhoneView, View.GONE);
        }

        if (StringUtils.isNotEmpty(clientProfile.getEmail())) {
            ViewUtils.setVisibility(emailView, View.VISIBLE);
            emailView.setText(clientProfile.getEmail());
        } else {
            ViewUtils.setVisibility(emailView, View.GONE);
        }

        if (StringUtils.isNotEmpty(clientProfile.getAddress())) {
            ViewUtils.setVisibility(addressView, View.VISIBLE);
            addressView.setText(clientProfile.getAddress());
        } else {
            ViewUtils.setVisibility(addressView, View.GONE);
        }

        if (StringUtils.isNotEmpty(clientProfile.getCity())) {
            ViewUtils.setVisibility(cityView, View.VISIBLE);
            cityView.setText(clientProfile.getCity());
        } else {
            ViewUtils.setVisibility(cityView, View.GONE);
        }

        if (StringUtils.isNotEmpty(clientProfile.getState())) {
            ViewUtils.setVisibility(stateView, View.VISIBLE);
            stateView.setText(clientProfile.getState());
        } else {
            ViewUtils.setVisibility(stateView, View.GONE);
        }

        if (StringUtils.isNotEmpty(clientProfile.getBirthday())) {
            ViewUtils.setVisibility(birthdayView, View.VISIBLE);
            birthdayView.setText(clientProfile.getBirthday());
        } else {
            ViewUtils.setVisibility(birthdayView, View.GONE);
        }

        // Runs after the per-field choices above, so hiding details overrides them for the five
        // fields setDetailsHidden handles.
        setDetailsHidden(!update.isMemberDetailsVisible());

        loadPhoto(memberInfo.getPhotoUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gym info and its settings may both be missing; in that case the photo stays visible.
        CredentialsManager manager = getFMAApplication().getCredentialsManager();
        GymInfo gymInfo = manager.getGymInfo();
        GymSettings gymSettings = (gymInfo != null) ? gymInfo.getSettings() : null;

        View v = inflater.inflate(R.layout.fragment_profile_member_card, container, false);

        photoImageView = v.findViewById(R.id.photo_image_view);

        nameView = v.findViewById(R.id.name);
        phoneView = v.findViewById(R.id.phone_number);
        formattedPhoneView = v.findViewById(R.id.phone_number_formatted);
        emailView = v.findViewById(R.id.email);
        addressView = v.findViewById(R.id.address);
        cityView = v.findViewById(R.id.city);
        stateView = v.findViewById(R.id.state);
        birthdayView = v.findViewById(R.id.birthday);

        identityCheckInView = v.findViewById(R.id.text_view_identity_check_in);
        loadingIndicator = v.findViewById(R.id.member_card_loading_indicator);
        barcodeImageView = v.findViewById(R.id.barcode_image_view);

        // Boolean.TRUE.equals treats a null hideUserPhoto as false, so only an explicit true hides
        // the photo.
        ViewUtils.setVisibility(photoImageView, (gymSettings != null && Boolean.TRUE.equals(gymSettings.getHideUserPhoto())) ? View.GONE : View.VISIBLE);

        // Content description for the member card label

        String memberCardLabel;
        View memberCardLabelView = v.findViewById(R.id.label_member_card);
        // Accessibility services announce the label through the heading_description template, with
        // the member card text filled in.
        memberCardLabel = getString(R.string.heading_description, getString(R.string.member_card));
        memberCardLabelView.setContentDescription(memberCardLabel);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CredentialsManager manager = CredentialsManager.getInstance(view.getContext());
        GymInfo gymInfo = manager.getGymInfo();
        // The title is empty when there is no gym info, no contact, or no contact title.
        String title = (gymInfo != null && manager.getGymInfo().getContact() != null) ? manager.getGymInfo().getContact().getTitle() : "";
        if (title == null) {
            title = "";
        }

        ComposeView topBar = view.findViewById(R.id.topbar);
        // The two null arguments leave the top bar without an action.
        TopBarJvmKt.setTopBarWithActionTextContent(
                topBar,
                title,
                this::navigateBack,
                null,
                null
        );
    }

    /**
     * Only selectedMember is shown; primaryMember is ignored. A null selectedMember leaves the
     * details untouched and only removes the spinner, because the check-in id passed on is null.
     */
    @Override
    public void onProfilesLoaded(CartUpdate update, SubscriberClientProfile selectedMember, SubscriberClientProfile primaryMember) {
        bindMemberInfo(update, selectedMember);

        showCheckInBarcode(update, (selectedMember != null) ? selectedMember.getCheckInId() : null);

    }

}
