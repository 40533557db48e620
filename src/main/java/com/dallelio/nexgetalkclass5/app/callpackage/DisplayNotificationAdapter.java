/*
 * Binds NotificationDetails rows into list items that show a title, the message, a Today,
 * Yesterday or date label, a 12-hour time and an image read from app-private storage. Each row's
 * expanded flag, kept on the NotificationDetails itself, decides on every bind whether the message
 * is limited to one line and whether the image view animates open or shut. The arrow click and the
 * position-based expand and collapse change the flag and then ask for a rebind.
 * removeSingleNotification deletes from the database and the list, then reports the list through
 * DeleteNotificationListener, and getItemCount also saves the current size to shared preferences.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelio.nexgetalkclass5.app.ImageDrawable;
import com.dallelio.nexgetalkclass5.app.database.DatabaseHelper;
import com.dallelio.nexgetalkclass5.app.pushnotifications.NotificationDetails;
import com.dallelio.sshc5.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import utility.AndroidLogger;

public class DisplayNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private String TAG = DisplayNotificationAdapter.class.getSimpleName();
    private Context context;
    private DeleteNotificationListener deleteNotificationListener;
    /**
     * The list being shown, shared with the code that built the adapter. Removals change it in
     * place, and each item's expanded flag lives here, so the flag survives rebinding.
     */
    private List<NotificationDetails> notificationRecords;
    private GestureDetector mDetector;
    private int count=0;





    public DisplayNotificationAdapter(Context context, DeleteNotificationListener deleteNotificationListener, List<NotificationDetails> notifications) {
        this.context=context;
        this.deleteNotificationListener = deleteNotificationListener;
        this.notificationRecords=notifications;
    }
    /**
     * Animates a view's height from its current value to targetHeight over duration ms with
     * deceleration, setting the layout height on every frame. For example, going from 200 px to 0
     * over 300 ms, the height falls fast at first and eases into 0; the view stays visible at 0.
     */
    public static void collapse(final View v, int duration, int targetHeight) {
        int prevHeight  = v.getHeight();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                //Update Height
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
//set Duration
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }
    /**
     * Works like collapse, but makes the view visible first so that growth from its current height
     * to targetHeight can be seen.
     */
    public static void expand(final View view, int duration, int targetHeight) {
        int prevHeight  = view.getHeight();
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
//set Duration
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }
    /**
     * Builds the path of a named file inside the app-private "image" directory, which getDir
     * creates when absent. The name is joined with a slash as given, with no check that the file
     * exists; onBindViewHolder handles a missing file through the null bitmap.
     */
    private String generateFilePath(String remoteUrl) {
        AndroidLogger.log(Log.WARN, "generateFileName", "generateFileName Executed!!");

        // Create imageDir
        File directory = context.getDir("image", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String mImagePath = directory + "/" + remoteUrl;
        AndroidLogger.log(Log.DEBUG, "generateFileName", "FileName  is created with :" + mImagePath);
        return mImagePath;

    }


    /**
     * Marks one row collapsed and refreshes the whole list; onBindViewHolder then plays the
     * collapse animation.
     */
    public void collapse(int position) {
        notificationRecords.get(position).setExpanded(false);
        notifyDataSetChanged();
    }

    /**
     * Shrinks a view from its measured height to nothing, then hides it. The height at each frame
     * is initialHeight minus initialHeight times progress, so 300 px is 150 px halfway; on the
     * last frame the view becomes GONE instead. The duration is one millisecond per dp: 300 px at
     * density 2 runs 150 ms, and a view of height 0 ends at once.
     */
    public void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);

                } else {

                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
    /**
     * Marks one row expanded and refreshes the whole list, which replays the expand animation on
     * bind.
     */
    public void expand(int position) {
        notificationRecords.get(position).setExpanded(true);
        notifyDataSetChanged();
    }


    /**
     * Measures the view at its parent's exact width with unbounded height to learn its natural
     * height, so the parent must already be laid out. Growth starts from 1 px, is linear in
     * progress and ends at WRAP_CONTENT, so later content still resizes the view. Example: a
     * natural height of 400 px at density 2 gives 200 ms, with 100 px a quarter of the way in.
     */
    public void expandView(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Besides returning the list size, this writes the size to the notification preferences on
     * every call, so the saved count follows the latest list each time RecyclerView asks; apply
     * stores it asynchronously.
     */
    @Override
    public int getItemCount() {
        SharedPreferences mPrefs = context.getSharedPreferences((context.getResources().getString(R.string.notification_preferences)), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mPrefs.edit();
        editor.putInt(context.getResources().getString(R.string.notification_count),notificationRecords.size());
        editor.apply();
        return notificationRecords.size();
    }

    /**
     * The timestamp must be epoch milliseconds as a decimal string, or Long.parseLong throws. It
     * feeds three outputs: a default-locale date, a 12-hour time such as 02:05 PM, and the Today
     * or Yesterday choice. The image is decoded from its file on every bind; a missing file gives
     * a null bitmap, which clears the image view. On every bind the expanded flag also picks the
     * arrow, the line limit and the image animation.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AndroidLogger.log(Log.WARN,TAG,"BIND");
        NotificationDetails notification = notificationRecords.get(position);
        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        DateFormat dateFormat = DateFormat.getDateInstance();
        String date = dateFormat.format(Long.parseLong(notification.getTimeStamp()));


        AndroidLogger.log(Log.WARN, TAG, "getfilename" + notification.getFileName());
        String filePath = generateFilePath(notification.getFileName());

        Bitmap bm=BitmapFactory.decodeFile(filePath);

        if (bm!= null) {
            AndroidLogger.log(Log.WARN, TAG, "bm" + bm.toString() + " when filepath is " + filePath);
        } else
            AndroidLogger.log(Log.WARN, TAG, "bm is null when filepath is " + filePath);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");

        String time = simpleDateFormat.format(Long.parseLong(notification.getTimeStamp()));


        if (notification.isExpanded()) {
            viewHolder.expandCollapseImageView.setImageDrawable(context.getDrawable(ImageDrawable.getDrawable("Up Arrow")));
            viewHolder.notificationTextView.setMaxLines(Integer.MAX_VALUE);
            expandView(viewHolder.notificationImageview);
        } else {
            viewHolder.expandCollapseImageView.setImageDrawable(context.getDrawable(ImageDrawable.getDrawable("Down Arrow")));
            viewHolder.notificationTextView.setMaxLines(1);
            collapseView(viewHolder.notificationImageview);

        }

        viewHolder.notificationImageview.setImageBitmap(bm);
        viewHolder.notificationTextView.setText(notification.getMessage());
        viewHolder.notificationTimeTextView.setText(time);
        Calendar c = Calendar.getInstance();
        Calendar notificationTime = Calendar.getInstance();
        notificationTime.setTimeInMillis(Long.parseLong(notification.getTimeStamp()));
        // A tap flips the flag, the arrow and the line limit at once; notifyItemChanged then
        // rebinds the row so the image animates to match.
        viewHolder.expandCollapseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.isExpanded()) {
                    notification.setExpanded(false);
                    viewHolder.expandCollapseImageView.setImageDrawable(context.getDrawable(ImageDrawable.getDrawable("Down Arrow")));
                    viewHolder.notificationTextView.setMaxLines(1);
                } else {
                    notification.setExpanded(true);
                    viewHolder.expandCollapseImageView.setImageDrawable(context.getDrawable(ImageDrawable.getDrawable("Up Arrow")));
                    viewHolder.notificationTextView.setMaxLines(Integer.MAX_VALUE);

                }


                notifyItemChanged(position);
            }
        });


        // Yesterday is today minus one calendar day, compared by year and by day of year. On a
        // year's first day it rolls back to the previous year's last day, so a notification from
        // then still reads Yesterday. Anything older shows the formatted date.
        Calendar yesterday = (Calendar) c.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (c.get(Calendar.YEAR) == notificationTime.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == notificationTime.get(Calendar.DAY_OF_YEAR)) {
            viewHolder.notificationDateTextView.setText("Today");

        } else if (yesterday.get(Calendar.YEAR) == notificationTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == notificationTime.get(Calendar.DAY_OF_YEAR)) {
            viewHolder.notificationDateTextView.setText("Yesterday");


        } else {
            viewHolder.notificationDateTextView.setText(date);

        }

        // A row without a title shows "Promotion".
        String title = notification.getTitle();
        if (title == null) {
            title = "Promotion";
        } else {
            title = notification.getTitle();

        }
        viewHolder.notificationTitleTextView.setText(title);



    }

    /**
     * There is only one row layout, so viewType is ignored.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View notificationListItem;
        AndroidLogger.log(Log.WARN,TAG,"oncreate");
        notificationListItem = inflater.inflate(R.layout.display_notification_recycler_view_list_item, parent, false);
        return new NotificationViewHolder(notificationListItem);
    }

    /**
     * Deletes the record by id from the database first, then from the shared list. It then hands
     * the shortened list to the listener and refreshes every row so that click handlers capture
     * fresh positions. position must index an existing row. The list is changed in place, so the
     * pager page that holds it sees the removal too.
     */
    public void removeSingleNotification(int position) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        dbHelper.deleteSingleNotificationRecord(notificationRecords.get(position).getId());
        notificationRecords.remove(position);
        deleteNotificationListener.updateNotificationList(notificationRecords);
        notifyDataSetChanged();

    }

    /**
     * Implemented by DisplayNotificationActivity, which receives the list after a single delete.
     */
    interface DeleteNotificationListener {
        void updateNotificationList(List<NotificationDetails> notificationRecords);
    }
    /**
     * Looks up the row's views once for each inflated item, so binding does no lookups.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView notificationTextView;
        private TextView notificationDateTextView;
        private TextView notificationTimeTextView;
        private TextView notificationTitleTextView;
        private ImageView notificationImageview;
        private ImageView expandCollapseImageView;
        private ConstraintLayout parent;
        private View divider;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            notificationTextView = itemView.findViewById(R.id.notification_text_view);
            notificationDateTextView = itemView.findViewById(R.id.notification_date_text_view);
            notificationTimeTextView = itemView.findViewById(R.id.notification_time_text_view);
            notificationTitleTextView = itemView.findViewById(R.id.notification_title_text_view);
            notificationImageview = itemView.findViewById(R.id.notification_image_view);
            expandCollapseImageView = itemView.findViewById(R.id.expand_collapse_arrow);
            parent = itemView.findViewById(R.id.notification_parent);
            divider = itemView.findViewById(R.id.view_div);



        }
    }


}
