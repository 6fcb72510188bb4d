/*
 * Shows a detail card that flips in over a given view, lists four theme preview images for the
 * chosen style and, on confirm, queues a style change. onCreateView inflates the layout and wires
 * the back and confirm buttons. show must come after that, since it uses root. show records the
 * source view, disables it and starts the flip, then showLayout fills the list and sets tempStyle.
 * The back and confirm handlers flip the card away, hide it and re-enable the source view, and
 * only confirm pushes tempStyle through the shared StyleChange instance into DataQueue.
 */
package com.welrarex.hud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.welrarex.hud.adapter.ThemeDetailAdapter;
import com.welrarex.hud.data.DataQueue;
import com.welrarex.hud.data.DataStruct;
import com.welrarex.hud.data.ThemeData;
import com.welrarex.hudphone.R;

import java.util.ArrayList;
import java.util.List;

public class CardFragment extends Fragment {

    private ListView themeDetailList;
    private ThemeDetailAdapter themeAdapter;

    private View view;
    private View root;

    /**
     * Style value sent on confirm. showLayout maps an incoming style 0 to 2 and 1 to 1; any other
     * value keeps the previous one, which starts at 1.
     */
    private int tempStyle = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.theme_detail_layout, container, false);
        initUI(root);
        return root;
    }

    private void initUI(final View root) {
        root.setClickable(true);
        // Swallow clicks so they do not reach views underneath
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        themeDetailList = (ListView) root.findViewById(R.id.theme_detail_list);

        root.findViewById(R.id.theme_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing clickable during the 200 ms flip-out stops the card from catching
                // touches while it turns away; show sets it back.
                root.setClickable(false);
                ViewPropertyAnimator
                        .animate(root)
                        .rotationY(-90f)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                root.clearAnimation();
                                root.setVisibility(View.INVISIBLE);
                                // view is the source view stored by show, which disabled it for as
                                // long as the card is up.
                                CardFragment.this.view.setEnabled(true);
                            }
                        });
            }
        });

        root.findViewById(R.id.theme_detail_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                root.setClickable(false);
                ViewPropertyAnimator
                        .animate(root)
                        .rotationY(90f)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                root.clearAnimation();
                                root.setVisibility(View.INVISIBLE);
                                CardFragment.this.view.setEnabled(true);

                                // Confirm flips the other way (+90), and only after the card is
                                // hidden does it write tempStyle into the shared StyleChange
                                // singleton and queue it.
                                DataStruct.StyleChange.getInstance().setStyle(tempStyle);
                                DataQueue.getInstance().addData(DataStruct.StyleChange.getInstance());
                            }
                        });
            }
        });
    }

    /**
     * 显示
     */
    public void show(Activity activity, View view, Bundle bundle) {
        // Disabling the source view keeps it from being tapped again while the card is up; the
        // back and confirm handlers enable it once the card is hidden.
        view.setEnabled(false);
        this.view = view;
        root.setClickable(true);
        // Bundle.getInt returns 0 when the key is missing, so an absent style shows the first set.
        int style = bundle.getInt("style");


        // Flip: the source view turns from 0 to 90 degrees over 300 ms, accelerating. The card,
        // preset at -90, waits 300 ms and then turns to 0 over 200 ms, so it comes in edge-on just
        // as the source view turns away.
        ViewHelper.setRotationY(view, 0f);
        ViewHelper.setRotationY(root, -90f);
        root.setVisibility(View.VISIBLE);

        ViewPropertyAnimator
                .animate(view)
                .rotationY(90f)
                .setDuration(300)
                .setListener(null)
                .setInterpolator(new AccelerateInterpolator());

        ViewPropertyAnimator
                .animate(root)
                .rotationY(0f)
                .setDuration(200)
                .setStartDelay(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Puts the source view back to 0 degrees once the card is fully shown,
                        // ready for when the card is hidden again.
                        ViewHelper.setRotationY(view, 0f);
                    }
                });

        showLayout(activity, style);
    }

    private void showLayout(Activity activity, int style) {
        // Only styles 0 and 1 are handled. Example: style 0 shows the theme1 images and sets
        // tempStyle to 2; a style of 5 keeps the previous adapter and tempStyle.
        if (style == 0) {
            //显示第0组数据
            List<ThemeData> themeList = new ArrayList<>();
            ThemeData th1 = new ThemeData("基本行车页面", R.drawable.theme1_0);
            ThemeData th2 = new ThemeData("导航页面", R.drawable.theme1_1);
            ThemeData th3 = new ThemeData("通话页面", R.drawable.theme1_2);
            ThemeData th4 = new ThemeData("短信页面", R.drawable.theme1_3);
            tempStyle = 2;

            themeList.add(th1);
            themeList.add(th2);
            themeList.add(th3);
            themeList.add(th4);

            // A new adapter is built on each show, so the list holds exactly these four entries.
            themeAdapter = new ThemeDetailAdapter(activity, themeList);
            themeDetailList.setAdapter(themeAdapter);

        } else if (style == 1) {
            //显示第1组数据
            List<ThemeData> themeList = new ArrayList<>();
            ThemeData th1 = new ThemeData("基本行车页面", R.drawable.theme2_0);
            ThemeData th2 = new ThemeData("导航页面", R.drawable.theme2_1);
            // The third and fourth entries here are in the reverse order from the style 0 set.
            ThemeData th3 = new ThemeData("短信页面", R.drawable.theme2_2);
            ThemeData th4 = new ThemeData("通话页面", R.drawable.theme2_3);
            tempStyle = 1;

            themeList.add(th1);
            themeList.add(th2);
            themeList.add(th3);
            themeList.add(th4);

            themeAdapter = new ThemeDetailAdapter(activity, themeList);
            themeDetailList.setAdapter(themeAdapter);
        }
    }

}
