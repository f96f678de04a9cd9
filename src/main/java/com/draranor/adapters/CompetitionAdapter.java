/*
 * Lists competition questions: each row shows the "questiontext" value, and when "questionPic" is
 * non-empty, it also shows an image. That image is loaded from Constant.Image_Url followed by the
 * file name. The constructor initialises the shared ImageLoader singleton before any row is bound,
 * and getView reuses rows through a tagged holder.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.globals.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;

public class CompetitionAdapter extends BaseAdapter {

    private final ArrayList<HashMap<String, String>> questions;
    private final Activity activity;
    private ViewHolder holder;
    private ImageLoader imageLoader;

    public CompetitionAdapter(Activity activitys,
                              ArrayList<HashMap<String, String>> questionss) {
        this.activity = activitys;
        this.questions = questionss;
        // Must run before any getView call, because getView uses the imageLoader field this sets.
        imageLoderConfiguration();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the question's map itself, unlike getItemId, which gives 0 for every row.
        return questions.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View ConvertView, ViewGroup parent) {
        if (ConvertView == null) {
            ConvertView = activity.getLayoutInflater().inflate(R.layout.row_competetion, null);
            holder = new ViewHolder();
            holder.tvMsgList = (TextView) ConvertView.findViewById(R.id.tvMsgList);
            holder.imgCompetation = (ImageView) ConvertView.findViewById(R.id.imgCompetation);
            // Starts hidden; each bind then sets its visibility again either way.
            holder.imgCompetation.setVisibility(View.GONE);

            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }
        holder.tvMsgList.setText(questions.get(position).get("questiontext"));

        // An empty file name hides the image, which a recycled row needs to drop the last entry's
        // picture. A map without the key makes equals throw.
        if (!questions.get(position).get("questionPic").equals("")) {
            Log.d("ImageNN if : ", "" + questions.get(position).get("questionPic"));
            holder.imgCompetation.setVisibility(View.VISIBLE);
            // No options are passed, so the default options from the configuration below apply.
            imageLoader.displayImage(Constant.Image_Url + questions.get(position).get("questionPic"), holder.imgCompetation);
        } else {
            Log.d("ImageNN else : ", "" + questions.get(position).get("questionPic"));
            holder.imgCompetation.setVisibility(View.GONE);
        }



        return ConvertView;
    }

    private void imageLoderConfiguration() {
        imageLoader = ImageLoader.getInstance();
        // Loader threads run just below normal priority in FIFO order, and each image is kept at
        // only one size in memory. The configuration goes to the shared singleton.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader.init(config);
    }

    class ViewHolder {
        TextView tvMsgList;
        ImageView imgCompetation;
    }
}
