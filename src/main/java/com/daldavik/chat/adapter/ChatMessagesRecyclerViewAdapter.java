/*
 * Binds a list of Message objects to message_item rows in a RecyclerView. onCreateViewHolder
 * inflates a row, and the ViewHolder looks up its views and builds a PlayerHelper for voice clips.
 * onBindViewHolder then fills the row from the message at that position, comparing it with the
 * previous message to decide whether to repeat the avatar and the date header. Bubble colors,
 * avatar and status icon depend on whether the message was sent on behalf of the signed-in user's
 * chatter. Layout direction passes through the activity's Configuration object, which each bind
 * sets before copying its direction onto the row.
 */
package com.daldavik.chat.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.daldavik.chat.PlayerHelper;
import com.daldavik.chat.R;
import com.daldavik.chat.VoiceRecorder;
import com.daldavik.chat.model.Chatter;
import com.daldavik.chat.model.Message;
import com.daldavik.chat.model.User;

import java.util.ArrayList;
import java.util.Locale;

public class ChatMessagesRecyclerViewAdapter extends RecyclerView.Adapter<ChatMessagesRecyclerViewAdapter.ViewHolder> {
    private VoiceRecorder voiceRecorder;
    private final ArrayList<Message> messages;
    /**
     * Configuration taken from the activity's resources in the constructor; onBindViewHolder uses
     * it only to carry a layout direction.
     */
    private Configuration config;
    /**
     * These locales serve only to pick a layout direction: English gives left-to-right and Arabic
     * right-to-left.
     */
    private Locale ltr = new Locale("en"), rtl = new Locale("ar");
    private final User user;
    private Activity context;
    private String URL;
    /**
     * The two chat participants whose profile image URLs supply the avatars.
     */
    private Chatter chatter1, chatter2;

    public ChatMessagesRecyclerViewAdapter(AppCompatActivity context, ArrayList<Message> messages, Chatter chatter1, Chatter chatter2, User user, String URL) {
        this.messages = messages;
        this.context = context;
        this.chatter1 = chatter1;
        this.chatter2 = chatter2;
        this.URL = URL;
        this.config = context.getResources().getConfiguration();
        this.user = user;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Setting mItem lets ViewHolder.toString show the bound message body.
        final Message message = messages.get(position);
        holder.mItem = message;
        holder.mDate.setText(message.getDate());
        holder.mTime.setText(message.getDateTimeHuman(context));

        // Rows are recycled, so each branch sets the visibility of both the text view and the
        // playback layout rather than relying on the inflated defaults.
        if (message.getMessageType().equals("FILE")) {
            holder.deleteVoice.setVisibility(View.GONE);
            holder.playRecordLayout.setVisibility(View.VISIBLE);
            holder.playerHelper.setBase64File(message.getMessageBody());
            // A click stops every player, then starts this holder's clip unless this holder is
            // already the recorded playing one, in which case the click only runs stopAllPlayers;
            // either way this holder becomes the recorded one.
            holder.playRecordLayout.setOnClickListener(v -> {
                PlayerHelper.stopAllPlayers(context);
                if (!holder.equals(PlayerHelper.getPlayingHolder()))
                    holder.playerHelper.onPlay();
                PlayerHelper.setPlayingHolder(holder);
            });
            holder.mMessage.setVisibility(View.GONE);
        } else {
            holder.mMessage.setText(message.getMessageBody());
            holder.mMessage.setVisibility(View.VISIBLE);
            holder.playRecordLayout.setVisibility(View.GONE);
        }
        // The row's tag is the toggle flag: null or false shows the time and stores true, while
        // true hides it and stores false.
        holder.itemView.setOnClickListener(v -> {
            if (holder.itemView.getTag() == null || holder.itemView.getTag().equals(false)) {
                holder.mTime.setVisibility(View.VISIBLE);
                holder.itemView.setTag(true);
            } else {
                holder.mTime.setVisibility(View.GONE);
                holder.itemView.setTag(false);
            }
        });

        // SENT, DELIVERED and SEEN map to their own icons and any other non-null value to the
        // pending icon; a null status leaves the drawable the row already had.
        if (message.getStatus() != null)
            holder.mStatus.setImageDrawable(context.getResources().getDrawable(message.getStatus().equals(Message.Status.SENT) ? R.drawable.ic_sent : message.getStatus().equals(Message.Status.DELIVERED) ? R.drawable.ic_delivered : message.getStatus().equals(Message.Status.SEEN) ? R.drawable.ic_read : R.drawable.ic_pending));
        // INVISIBLE keeps the avatar's space when the previous message has the same actual
        // chatter; the first row (position 0) always shows it.
        if (position - 1 >= 0 && message.getActualChatterId().equals(messages.get(position - 1).getActualChatterId()))
            holder.mAvatar.setVisibility(View.INVISIBLE);
        else
            holder.mAvatar.setVisibility(View.VISIBLE);

        // The date header appears only where the yyyy-MM-dd text differs from the previous
        // message's, so one header starts each day's run of messages.
        if (position - 1 >= 0 && message.getDate().equals(messages.get(position - 1).getDate()))
            holder.mDate.setVisibility(View.GONE);
        else
            holder.mDate.setVisibility(View.VISIBLE);

        // Message from another chatter: the avatar comes from chatter1 when its id matches the
        // on-behalf id and from chatter2 otherwise, with left-to-right direction, no status icon
        // and a bordered background.
        if (message.getOnBehalfChatterId() != user.getChatterId()) {
            Picasso.get()
                    .load(chatter1.getId().equals(message.getOnBehalfChatterId()) ? chatter1.getProfileImageUrl() : chatter2.getProfileImageUrl())
                    .error(R.drawable.ic_person)
                    .into(holder.mAvatar);
            config.setLayoutDirection(ltr);
            holder.mStatus.setVisibility(View.GONE);
            holder.card.setBackground(context.getResources().getDrawable(R.drawable.galvator_bg_bordered1));
            holder.mMessage.setTextColor(context.getResources().getColor(R.color.light_gray));
        } else {
            // Own message: the avatar is chatter2's when the user id equals chatter2's id and
            // chatter1's otherwise, with right-to-left direction, a visible status icon and a
            // white card.
            Picasso.get()
                    .load((user.getId() == chatter2.getId() ? chatter2 : chatter1).getProfileImageUrl())
                    .error(R.drawable.ic_person)
                    .into(holder.mAvatar);
            config.setLayoutDirection(rtl);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.card.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.mMessage.setTextColor(context.getResources().getColor(R.color.galvator));
        }


        // The row takes the direction that one of the two branches just wrote into config.
        holder.itemView.setLayoutDirection(config.getLayoutDirection());
        // A non-zero count shows the banner with " (n)" appended to its text; for example, 3 appends
        // " (3)".
        if (message.getNewMessage() != 0) {
            holder.newMessages.setVisibility(View.VISIBLE);
            holder.newMessages.setText(context.getString(R.string.new_messages) + " (" + message.getNewMessage() + ")");
        } else holder.newMessages.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Caches a row's views and its own PlayerHelper; as an inner class it reaches the adapter's
     * activity to build that helper.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mAvatar, mStatus;
        final TextView mTime;
        final TextView mDate;
        private final TextView newMessages;
        private ImageView deleteVoice;
        final TextView mMessage;
        final View mView;
        View playRecordLayout;
        PlayerHelper playerHelper;
        private View card;
        private MediaPlayer player;
        public ImageView playIcon;
        public SeekBar mSeelBar;
        Message mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mTime = view.findViewById(R.id.time);
            mMessage = view.findViewById(R.id.message);
            mDate = view.findViewById(R.id.date);
            mAvatar = view.findViewById(R.id.avatar);
            mStatus = view.findViewById(R.id.status);
            card = view.findViewById(R.id.card);
            newMessages = view.findViewById(R.id.new_messages);
            initPlayRecordLayout(view);
        }

        private void initPlayRecordLayout(View parent) {

            playRecordLayout = parent.findViewById(R.id.play_record_layout);
            playIcon = parent.findViewById(R.id.play);
            mSeelBar = parent.findViewById(R.id.seekbar);
            deleteVoice = parent.findViewById(R.id.delete_voice);
            // Each holder gets its own PlayerHelper bound to its play icon, seek bar and delete
            // button, so playback state follows the holder rather than the message.
            playerHelper = new PlayerHelper(context, playIcon, mSeelBar, deleteVoice);
        }


        @Override
        public String toString() {
            return super.toString() + " '" + mItem.getMessageBody() + "' ";
        }
    }
}
