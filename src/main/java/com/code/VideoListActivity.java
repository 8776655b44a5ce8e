package com.code;

import android.os.Bundle;

import com.code.fragment.VideoFragment;
import com.fun.funny.indian.videostatus.R;

/**
 * One category's videos: the Latest list, limited to the category in the extras catId, titled with
 * catName.
 */
public class VideoListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(getIntent().getStringExtra("catName"));

        if (savedInstanceState == null) {
            VideoFragment fragment = VideoFragment.newInstance(R.layout.frag_home, MainActivity.latestSortType);
            fragment.getArguments().putString("catId", getIntent().getStringExtra("catId"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
