/*
 * A FrameLayout that first fills itself with a randomly chosen in-house promotion, then replaces
 * it with a network native ad once one arrives. startLoading disposes earlier subscriptions and
 * views, draws the placeholder, and subscribes on an IO thread to the ad manager's native wrapper,
 * handling results on the main thread. On success the layout from mLayoutResource is inflated,
 * handed to the ad's publisher binder, and filled by AdViewBinder from the ad data. That layout
 * goes inside the ad's own root view, which becomes this view's only child. On an error or an
 * empty completion the loading flags reset so canReload allows another try, and onDestroy drops a
 * pending load.
 */
package com.garlano.ituner.ad.natives;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlano.coreprovider.ads.natives.data.NativeAdData;
import com.garlano.coreprovider.ads.natives.data.NativeAdViewFinder;
import com.garlano.ituner.ad.AdManager;
import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;
import java.util.UUID;

import timber.log.Timber;

public class AdvancedNativeAd extends FrameLayout {

    /**
     * A random non-negative id taken from a UUID's upper 64 bits; the Long.MAX_VALUE mask clears
     * the sign bit, so 0x8000000000000001 becomes 1. It is read only by hashCode.
     */
    private final long mAdId;
    /**
     * Together with mDidLoadSuccessfully this drives canReload: a reload is allowed only when no
     * load is in flight and no network ad is showing.
     */
    private boolean mIsLoading;
    private boolean mDidLoadSuccessfully;

    /**
     * Inflated for both the in-house placeholder and the network ad; views it lacks come back null
     * from inflateAdLayout and the filling code skips them.
     */
    private int mLayoutResource = R.layout.native_ad;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public AdvancedNativeAd(Context context) {
        super(context);
        // Each constructor draws its own id the same way and starts with both flags false.
        mAdId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
        mIsLoading = false;
        mDidLoadSuccessfully = false;
    }

    public AdvancedNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
        mIsLoading = false;
        mDidLoadSuccessfully = false;
    }

    public AdvancedNativeAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAdId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
        mIsLoading = false;
        mDidLoadSuccessfully = false;
    }

    public AdvancedNativeAd(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mAdId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
        mIsLoading = false;
        mDidLoadSuccessfully = false;
    }

    /**
     * Takes effect on the next inflation, so it must be set before startLoading or
     * populateWithRandomInHouse to apply.
     */
    public void setLayoutResource(int mLayoutResource) {
        this.mLayoutResource = mLayoutResource;
    }

    public void onDestroy() {
        // clear() disposes the running load so its callbacks no longer touch this view, while the
        // container stays usable for a later startLoading.
        compositeDisposable.clear();
    }

    public void startLoading(boolean isSubscribed) {
        final Context context = getContext();

        if (context == null) {
            Timber.e("context and parent view must not be null!");
            return;
        }

        // Disposing the previous load keeps an older result from replacing the one started here.
        compositeDisposable.clear();

        removeAllViews();

        // The placeholder shows right away and remains if the network load fails or returns
        // nothing.
        populateWithRandomInHouse();

        mIsLoading = true;

        Disposable disposable = AdManager.INSTANCE.getNativeWrapper().loadAd(context, isSubscribed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nativeAd -> {
                    mIsLoading = false;
                    mDidLoadSuccessfully = true;

                    NativeAdViewFinder inflatedLayout = inflateAdLayout(context);
                    // The two -1 values are MATCH_PARENT for width and height.
                    nativeAd.getNativeRootView().addView(inflatedLayout.getInflatedView(), -1, -1);

                    // The ad's own binder receives the inflated views, then AdViewBinder writes
                    // text, icon and visibility from the ad data.
                    nativeAd.getBindViewsToPublisher().invoke(inflatedLayout);

                    AdViewBinder.bind(inflatedLayout, nativeAd.getData());

                    // Drops the in-house placeholder so the ad root becomes the only child.
                    removeAllViews();
                    addView(nativeAd.getNativeRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // findViewById searches this view and its current descendants, so any
                    // loading_overlay inside the ad layout is hidden.
                    hideLoadingOverlay();
                }, throwable -> {
                    Timber.e(throwable, "Native ad exception");
                    adNotLoaded();
                }, this::adNotLoaded);

        compositeDisposable.add(disposable);
    }

    private void hideLoadingOverlay() {
        View loadingOverlay = findViewById(R.id.loading_overlay);
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the error and empty-completion paths; leaving mDidLoadSuccessfully false keeps
     * canReload true.
     */
    private void adNotLoaded() {
        hideLoadingOverlay();
        mIsLoading = false;
        mDidLoadSuccessfully = false;
    }

    private NativeAdViewFinder inflateAdLayout(Context context) {
        // attachToRoot is false, so this view only supplies layout params and the caller decides
        // where the result is added.
        View inflatedView = LayoutInflater.from(context).inflate(mLayoutResource, this, false);

        return new NativeAdViewFinder((ViewGroup) inflatedView,
                inflatedView.findViewById(R.id.ad_icon_container),
                inflatedView.findViewById(R.id.appinstall_app_icon),
                inflatedView.findViewById(R.id.ad_media_view_container),
                inflatedView.findViewById(R.id.appinstall_headline),
                inflatedView.findViewById(R.id.appinstall_call_to_action),
                inflatedView.findViewById(R.id.appinstall_price)
        );
    }

    /**
     * Public, so a caller can show a placeholder without starting a network load.
     */
    public void populateWithRandomInHouse() {
        final NativeAdViewFinder nativeAdViewFinder = inflateAdLayout(getContext());
        final View inflate = nativeAdViewFinder.getInflatedView();
        final TextView headlineView = nativeAdViewFinder.getHeadlineView();
        final ImageView iconView = nativeAdViewFinder.getIconView();
        final View callToActionView = nativeAdViewFinder.getCallToActionView();
        // Each of the three IN_HOUSE_ADS entries is equally likely.
        final InHouseNative nativeAd = InHouseNative.getRandomInHouseNative();
        if (headlineView != null) {
            headlineView.setText(nativeAd.mName);
        }

        if (callToActionView != null) {
            if (callToActionView instanceof Button) {
                ((Button) callToActionView).setText("INSTALL");
            }
            // Made non-clickable so the call-to-action view does not consume taps meant for the
            // listener set on the whole layout below.
            callToActionView.setClickable(false);
        }

        if (iconView != null) {
            // Clears any previous image before Picasso loads the bundled drawable.
            iconView.setImageResource(0);
            Picasso.get().load(nativeAd.mIconRes).into(iconView);
        }

        removeAllViews();
        addView(inflate);
        // A tap anywhere on the layout opens the entry's URL with ACTION_VIEW; any exception, for
        // example when no app handles the intent, is ignored.
        inflate.setOnClickListener(view -> {
            try {
                Intent openURL = new Intent(Intent.ACTION_VIEW);
                openURL.setData(Uri.parse(nativeAd.mUrl));
                getContext().startActivity(openURL);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * True only when idle with no network ad shown, for example after a failed or empty load.
     */
    public boolean canReload() {
        return !mIsLoading && !mDidLoadSuccessfully;
    }

    @Override
    public int hashCode() {
        // Hashes the random id, so two instances rarely collide; equals is inherited, so equality
        // stays by identity.
        return Long.valueOf(mAdId).hashCode();
    }

    public static class AdViewBinder {
        private AdViewBinder() {
        }

        public static void bind(final NativeAdViewFinder viewFinder, final NativeAdData nativeAdData) {
            final View iconFrame = viewFinder.getIconFrame();
            final ImageView iconView = viewFinder.getIconView();
            final View mediaViewContainer = viewFinder.getMediaViewContainer();
            final TextView headlineView = viewFinder.getHeadlineView();
            final View callToActionView = viewFinder.getCallToActionView();
            final TextView priceView = viewFinder.getPriceView();

            // The icon frame is hidden only for the None icon variant.
            if (iconFrame != null) {
                iconFrame.setVisibility(nativeAdData.getAdIcon() instanceof NativeAdData.AdIconContainer.None ? View.GONE : View.VISIBLE);
            }

            if (iconView != null) {
                // Cleared first so a reused view does not keep an old icon while Picasso loads the
                // new one.
                iconView.setImageResource(0);

                final NativeAdData.AdIconContainer adIcon = nativeAdData.getAdIcon();
                if (adIcon instanceof NativeAdData.AdIconContainer.AdIconDrawable) {
                    iconView.setImageDrawable(((NativeAdData.AdIconContainer.AdIconDrawable) adIcon).getDrawable());
                    iconView.setVisibility(View.VISIBLE);
                } else if (adIcon instanceof NativeAdData.AdIconContainer.AdIconUri) {
                    final Uri adIconUri = ((NativeAdData.AdIconContainer.AdIconUri) adIcon).getUri();
                    Picasso.get().load(adIconUri).into(iconView);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }

            if (mediaViewContainer != null) {
                // The media container is visible only when the ad data enables the media view.
                mediaViewContainer.setVisibility(!nativeAdData.getEnableMediaView() ? View.GONE : View.VISIBLE);
            }

            if (headlineView != null) {
                headlineView.setText(nativeAdData.getHeadline());
            }

            // Only a Button receives the call-to-action text; any other view type keeps what its
            // layout holds.
            if (callToActionView != null && callToActionView instanceof Button) {
                ((Button) callToActionView).setText(nativeAdData.getCallToAction());
            }

            if (priceView != null) {
                final String adPrice = nativeAdData.getAdPrice();

                priceView.setText(adPrice);

                // A null or empty price hides the view; nothing in this method makes it visible
                // again.
                if (adPrice == null || adPrice.length() == 0) {
                    priceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A fixed set of in-house promotions, each with a display name, description, store URL and
     * bundled icon; this class reads only the name, URL and icon.
     */
    public static class InHouseNative {
        public final String mName;
        public final String mDescription;
        public final String mUrl;
        public final int mIconRes;

        public InHouseNative(String name, String description, String url, int iconRes) {
            this.mName = name;
            this.mDescription = description;
            this.mUrl = url;
            this.mIconRes = iconRes;
        }

        private static final InHouseNative[] IN_HOUSE_ADS = {
                new InHouseNative("Solitaire", "Challenging and addictive card game.", "https://play.google.com/store/apps/details?id=solitaire.card.game.free", R.drawable.in_house_solitaire),
                new InHouseNative("Word Search", "Can you find the missing words?", "https://play.google.com/store/apps/details?id=word.find", R.drawable.in_house_word),
                new InHouseNative("myTuner Radio Free", "More than 180 countries and 30 000 radio stations available in this app", "https://play.google.com/store/apps/details?id=com.garlano.itunerfree", R.drawable.mytuner)
        };

        public static InHouseNative getRandomInHouseNative() {
            // Creates a new Random on each call; nextInt(3) returns 0 to 2, so every entry can be
            // picked.
            return IN_HOUSE_ADS[new Random().nextInt(IN_HOUSE_ADS.length)];
        }
    }
}
