/*
 * Home screen that fetches a list of sticker packs and a featured banner pack from a Retrofit API,
 * shows exactly one of three panels (loading, list, error), and opens a details activity for a
 * tapped pack. On view creation it checks connectivity, starts both requests, prompts an immediate
 * Play in-app update when one is available, and loads an adaptive banner ad that is shown only
 * once loaded. After a successful fetch the list is kept in stickerPacks. Each onResume passes it
 * to a background task that refreshes every pack's whitelisted flag and updates the adapter, and
 * onPause cancels that task.
 */
package com.lanveno.banglastickers.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lanveno.banglastickers.Activites.StickerPackDetailsActivity;
import com.lanveno.banglastickers.Adapter.StickerPackListAdapter;
import com.lanveno.banglastickers.Api.Api;
import com.lanveno.banglastickers.Api.RetrofitClient;
import com.lanveno.banglastickers.Models.ApiResponse;
import com.lanveno.banglastickers.Models.BannerResponse;
import com.lanveno.banglastickers.Models.StickerPack;
import com.lanveno.banglastickers.R;
import com.lanveno.banglastickers.Utils.Connection;
import com.lanveno.banglastickers.Utils.WhitelistCheck;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentHome extends Fragment {

    /**
     * Last parsed body of the pack list request. It is kept across requests, so a later HTTP
     * failure can reuse its message in the error panel.
     */
    private ApiResponse apiResponses;
    /**
     * Packs from the last successful, non-empty list response. It is null until then, which
     * onResume uses to skip the whitelist check.
     */
    private List<StickerPack> stickerPacks;

    /**
     * Retrofit service, recreated by each request method before it enqueues its call.
     */
    private Api apiInterface;

    LottieAnimationView loadingAnimation;

    /**
     * Every state change sets one of these panels VISIBLE and the other two INVISIBLE, so the
     * screen never shows two states at once.
     */
    RelativeLayout loadingLayout,listLayout,errorLayout;
    RecyclerView stickerPackRecyclerView;

    private StickerPackListAdapter stickerPackListAdapter;
    private LinearLayoutManager packLayoutManager;
    /**
     * Started in onResume and cancelled in onPause; it stays null until packs have been loaded.
     */
    private WhiteListCheckAsyncTask whiteListCheckAsyncTask;

    //Banner
    private RelativeLayout bannerLayout;
    private ImageView bannerBackground,bannerTrayImage;
    private TextView bannerTitle,noOfIteam;
    private CardView packCardView;
    /**
     * Holds the AdView and stays GONE until onAdLoaded, so a failed ad takes no space.
     */
    private FrameLayout bannerAdslayout;

    TextView errorTitle,errorExplain;
    Button btReloading;

    private AdView mAdView;

    //Update
    AppUpdateManager appUpdateManager;
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to recognise the result
     * of the update flow.
     */
    int MY_REQUEST_CODE=500;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Fresco must be initialised before any of its views are created, so this runs ahead of
        // inflation.
        Fresco.initialize(getContext());
        View view = inflater.inflate(R.layout.fragment_home,container,false);

        loadingAnimation = view.findViewById(R.id.loadingAnimation);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        listLayout = view.findViewById(R.id.listLayout);
        btReloading = view.findViewById(R.id.btReloading);
        errorTitle = view.findViewById(R.id.errorTitle);
        errorExplain = view.findViewById(R.id.errorExplain);
        errorLayout = view.findViewById(R.id.errorLayout);
        stickerPackRecyclerView = view.findViewById(R.id.stickerPackRecyclerView);
        bannerLayout = view.findViewById(R.id.bannerLayout);
        bannerBackground = view.findViewById(R.id.banner_background);
        bannerTrayImage = view.findViewById(R.id.banner_try_image);
        bannerTitle = view.findViewById(R.id.banner_title);
        noOfIteam = view.findViewById(R.id.no_of_iteam);
        packCardView = view.findViewById(R.id.bannerCardView);
        bannerAdslayout = view.findViewById(R.id.adsLayout);

        // Start state: only the loading panel is shown. The banner and ad containers are GONE so
        // they reserve no space until their data arrives.
        errorLayout.setVisibility(View.INVISIBLE);
        listLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        bannerLayout.setVisibility(View.GONE);
        bannerAdslayout.setVisibility(View.GONE);


        //Connection check for call api
        checking();
        // The banner request is independent of the list request. It does its own connectivity test
        // and does nothing when offline, leaving the banner hidden.
        loadBanner();

        // Retry re-runs both requests; checking first resets the panels to the loading state.
        btReloading.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                checking();
                loadBanner();
            }
        });


        //checking for update
        appUpdateManager = AppUpdateManagerFactory.create(getContext());
        // Only when an update is available and the IMMEDIATE type is allowed is the full-screen
        // flow started. Its outcome returns to onActivityResult under MY_REQUEST_CODE. onResume
        // and onActivityResult repeat the same check.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.IMMEDIATE, getActivity(), MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

        //Ads
        mAdView = new AdView(getContext());
        // The unit ID is set before the view is attached and before the first load request.
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bannerAdslayout.addView(mAdView);
        loadBannerAds();

        mAdView.setAdListener(new AdListener() {
            // Per-listener flag. A new listener is made with each created view, so each view gets
            // at most one reload after a failure.
            private boolean retried;
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container is revealed only after an ad has actually loaded.
                bannerAdslayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load is sent once more, with a freshly computed size.
                if (!retried && isAdded()) {
                    // The flag is set before reloading, so a second failure stops here. isAdded in
                    // the condition keeps getAdSize from reaching getActivity() after the fragment
                    // has detached.
                    retried = true;
                    loadBannerAds();
                }
            }
        });

        return view;
    }

    private void loadBannerAds() {
        // Each load recomputes the adaptive size from the current screen width and applies it to
        // the view before the request is sent.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The adaptive banner API takes a width in dp, so pixels are divided by density and
        // truncated. For example, 1080 px at density 2.75 gives 392.7, which becomes 392 dp.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a successful list load, so the whitelist flags are refreshed each time
        // the fragment returns to the foreground.
        if (stickerPacks!=null){
            whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(this);
            // The packs passed in are the same objects the adapter holds, so the task's flag
            // updates reach them directly.
            whiteListCheckAsyncTask.execute(stickerPacks.toArray(new StickerPack[0]));
        }

        //checking for update
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Same condition as at view creation, so a pending immediate update is offered again
            // on every resume.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.IMMEDIATE, getActivity(), MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the background loop if it is running. A cancelled AsyncTask
        // calls onCancelled instead of onPostExecute, so the adapter is not touched after pausing.
        if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled()) {
            whiteListCheckAsyncTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from the immediate update flow triggers a fresh check and a relaunch.
        // The prompt therefore returns until the update succeeds or is no longer available.
        if (requestCode==MY_REQUEST_CODE){
            if (resultCode!=Activity.RESULT_OK){
                Log.e("TAG", "onActivityResult: app download failed");
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.IMMEDIATE, getActivity(), MY_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // Reached for every request code, so results meant for other handlers still go up the
        // chain.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Connection checking
    public void checking(){
        // Resets to the loading state first, so a retry from the error panel shows the animation
        // while the request runs.
        listLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.INVISIBLE);
        bannerLayout.setVisibility(View.GONE);

        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        loadingAnimation.loop(true);

        Connection c = new Connection(getContext());
        // Offline: shows the no-internet error panel and skips the request entirely.
        if (!c.isConnected()){
            listLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
            loadingAnimation.pauseAnimation();
            loadingAnimation.setVisibility(View.INVISIBLE);
            errorTitle.setText(R.string.no_internet);
            errorExplain.setText(R.string.no_internet_description);
            btReloading.setText(R.string.retry);
        }else {
            // Online: the outcome arrives asynchronously and the callbacks in getStickerPacks
            // switch the panels.
            getStickerPacks();
        }
    }


    public void getStickerPacks(){
        // Each call builds a new service and call object, so every retry sends a fresh request.
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<ApiResponse> call = apiInterface.getStickerPacks();
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                Log.e("onresponse call:",  "successfull");
                // Only a successful HTTP status with a parsed body reaches the result checks.
                // Anything else falls to the generic error branch.
                if (response.isSuccessful() && response.body() != null){
                    apiResponses = response.body();
                    // isResult false means the server reported a failure. Its message is shown and
                    // its status code is logged.
                    if (apiResponses.isResult()){
                        Log.e("response", response.body().toString());
                        // An empty list counts as "no data". stickerPacks is left as it was, so
                        // onResume may still work on an earlier list.
                        if (apiResponses.getStickerPacks().isEmpty()){
                            listLayout.setVisibility(View.INVISIBLE);
                            loadingLayout.setVisibility(View.INVISIBLE);
                            errorLayout.setVisibility(View.VISIBLE);
                            loadingAnimation.pauseAnimation();
                            loadingAnimation.setVisibility(View.INVISIBLE);
                            errorTitle.setText(R.string.no_data);
                            errorExplain.setText(R.string.no_data_description);
                            btReloading.setText(R.string.try_again);
                        }else {
                            // Stored before the list is built, so onResume can start the whitelist
                            // task from now on.
                            stickerPacks = apiResponses.getStickerPacks();
                            showStickerPackList(stickerPacks);
                            listLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.INVISIBLE);
                            errorLayout.setVisibility(View.INVISIBLE);
                            loadingAnimation.setVisibility(View.INVISIBLE);
                            loadingAnimation.cancelAnimation();
                        }
                    }else {
                        listLayout.setVisibility(View.INVISIBLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.VISIBLE);
                        loadingAnimation.pauseAnimation();
                        loadingAnimation.setVisibility(View.INVISIBLE);
                        errorTitle.setText(R.string.someting_wrong);
                        errorExplain.setText(apiResponses.getMessage());
                        btReloading.setText(R.string.try_again);
                        Log.e("ErrorCode:",Integer.toString(apiResponses.getStatus()));
                    }
                }else {
                    // HTTP error or empty body. The explanation text is updated only if an earlier
                    // response left a message in apiResponses.
                    listLayout.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                    loadingAnimation.pauseAnimation();
                    loadingAnimation.setVisibility(View.INVISIBLE);
                    errorTitle.setText(R.string.someting_wrong);
                    // no parsed response yet on a failed first request
                    if (apiResponses != null) {
                        errorExplain.setText(apiResponses.getMessage());
                    }
                    btReloading.setText(R.string.try_again);
                }
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network or conversion failure, shown as a server error with a retry button.
                listLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                loadingAnimation.pauseAnimation();
                loadingAnimation.setVisibility(View.INVISIBLE);
                errorTitle.setText(R.string.server_error);
                errorExplain.setText(R.string.server_error_description);
                btReloading.setText(R.string.try_again);
                Log.e("onFailure",t.toString());
            }
        });
    }

    /**
     * Sets how many preview images fit in one row from the measured row width. For example, width
     * 700 and preview size 180 give 700/180 = 3 columns, with a margin of (700 - 540)/2 = 80. The
     * column count is capped at 5.
     */
    private void recalculateColumnCount() {
        final int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = packLayoutManager.findFirstVisibleItemPosition();
        // The first visible row's measured width stands in for all rows. Before layout, or with no
        // visible rows, there is no holder and nothing changes.
        StickerPackListAdapter.MyViewHolder viewHolder = (StickerPackListAdapter.MyViewHolder) stickerPackRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder != null) {
            final int max = Math.max(viewHolder.imageRowView.getMeasuredWidth() / previewSize, 1);
            int numColumns = Math.min(5, max);
            // Math.max(numColumns - 1, 1) avoids dividing by zero when only one column fits.
            int minMarginBetweenImages = (viewHolder.imageRowView.getMeasuredWidth() - previewSize * numColumns)/Math.max(numColumns - 1, 1);
            stickerPackListAdapter.setImageRowSpec(numColumns, minMarginBetweenImages);
        }
    }

    private void showStickerPackList(List<StickerPack> stickerPackList) {
        // A new adapter is created for every successful load, replacing the previous one.
        stickerPackListAdapter = new StickerPackListAdapter(stickerPackList, getContext());
        stickerPackRecyclerView.setAdapter(stickerPackListAdapter);

        packLayoutManager = new LinearLayoutManager(getContext());
        packLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(stickerPackRecyclerView.getContext(), packLayoutManager.getOrientation());
        stickerPackRecyclerView.addItemDecoration(itemDecoration);

        stickerPackRecyclerView.setLayoutManager(packLayoutManager);
        stickerPackRecyclerView.setHasFixedSize(true);
        stickerPackRecyclerView.setNestedScrollingEnabled(false);
        // Runs on every global layout pass of the view tree, so the column spec follows width
        // changes such as rotation.
        stickerPackRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::recalculateColumnCount);
        stickerPackListAdapter.setOnListClickListener(new StickerPackListAdapter.OnListClickListener() {
            @Override
            public void onAddButtonClicked(int position) {
                // Both callbacks behave the same: they redraw the tapped row and open its details.
                stickerPackListAdapter.notifyItemChanged(position);
                launchPackDetailsActivity(stickerPackList.get(position));
            }

            @Override
            public void onIteamClick(int position) {
                stickerPackListAdapter.notifyItemChanged(position);
                launchPackDetailsActivity(stickerPackList.get(position));
            }
        });

    }

    /**
     * Used by both list rows and the banner. The pack is passed as a JSON string under
     * "sticker_pack", and the up button is enabled.
     */
    public void launchPackDetailsActivity(StickerPack stickerPack){
        Intent intent = new Intent(getContext(), StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack",stickerPack.tojson());
        getContext().startActivity(intent);
    }

    /**
     * Static, and holds the fragment only weakly, so a running task does not keep a destroyed
     * fragment in memory.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        private final WeakReference<FragmentHome> fragmentHomeWeakReference;

        WhiteListCheckAsyncTask(FragmentHome fragmentHome) {
            this.fragmentHomeWeakReference = new WeakReference<>(fragmentHome);
        }

        @Override
        protected final List<StickerPack> doInBackground(StickerPack... stickerPackArray) {
            // If the fragment has been collected, the packs are returned without changes.
            final FragmentHome fragmentHome = fragmentHomeWeakReference.get();
            if (fragmentHome == null) {
                return Arrays.asList(stickerPackArray);
            }
            for (StickerPack stickerPack : stickerPackArray) {
                // Flags are written into the pack objects in place, using the fragment's context
                // for each lookup.
                stickerPack.setIsWhitelisted(WhitelistCheck.isWhitelisted(fragmentHome.getContext(), stickerPack.identifier));
            }
            return Arrays.asList(stickerPackArray);
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPackList) {
            final FragmentHome fragmentHome = fragmentHomeWeakReference.get();
            // stickerPacks is set just before showStickerPackList creates the adapter, so the
            // adapter exists whenever this task has been started.
            if (fragmentHome != null) {
                fragmentHome.stickerPackListAdapter.setStickerPacks(stickerPackList);
                fragmentHome.stickerPackListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads the featured pack shown above the list. Offline, a non-success HTTP response, or
     * isResult false each leave the banner in its current state.
     */
    private void loadBanner(){
        Connection c = new Connection(getContext());
        if (c.isConnected()){
            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            Call<BannerResponse> call = apiInterface.getBanner();
            call.enqueue(new Callback<BannerResponse>() {
                @Override
                public void onResponse(Call<BannerResponse> call, Response<BannerResponse> response) {
                    if (response.isSuccessful() && response.body() != null){
                        BannerResponse bannerResponse = response.body();
                        // Binding is wrapped so that any exception, such as a missing pack in the
                        // response, hides the banner instead of crashing the fragment.
                        try {
                            if (bannerResponse.isResult()) {
                                StickerPack stickerPackBanner = bannerResponse.getStickerPack();
                                // Made visible before the images finish loading, so Glide fills
                                // them in place. The tray image shows a placeholder until then.
                                bannerLayout.setVisibility(View.VISIBLE);
                                Glide.with(getContext())
                                        .load(bannerResponse.getImageUrl())
                                        .fitCenter()
                                        .into(bannerBackground);
                                Glide.with(getContext())
                                        .load(stickerPackBanner.getTrayImageUri())
                                        .fitCenter()
                                        .placeholder(R.drawable.picture_preview_new)
                                        .into(bannerTrayImage);

                                bannerTitle.setText(stickerPackBanner.getName());
                                // The count is the size of getActualStickers with a fixed "
                                // Stickers" suffix.
                                noOfIteam.setText(stickerPackBanner.getActualStickers().size() + " Stickers");
                                // Opens the same details screen as a list row, using the banner's
                                // own pack.
                                packCardView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        launchPackDetailsActivity(stickerPackBanner);
                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            bannerLayout.setVisibility(View.GONE);
                        }

                    }
                }

                @Override
                public void onFailure(Call<BannerResponse> call, Throwable t) {
                    Log.e("onFailure",t.toString());
                    // On a network failure the banner stays hidden and the rest of the screen is
                    // unaffected.
                    bannerLayout.setVisibility(View.GONE);
                }
            });
        }
    }

}
