/*
 * Translates a fixed set of readable labels into drawable resource IDs, so screens can ask for an
 * image by label, as HandlingWithoutInternetState does with "About Logo". getDrawable is a single
 * static switch over String labels. A label must match a case exactly, including spaces, capitals
 * and punctuation, and any other label yields 0. Entries are roughly grouped: logos and
 * notification art, call-management options, in-call controls, call-log arrows, account menu
 * items, tab icons, conference and voicemail icons, and dialpad keys.
 */
package com.dallelio.nexgetalkclass5.app;

import com.dallelio.sshc5.R;

public class ImageDrawable {

    /**
     * A switch on a String calls hashCode on the label first, so a null label throws
     * NullPointerException instead of reaching default; callers must pass a non-null label.
     */
    public static int getDrawable (String logo) {
        switch (logo) {
            // "About Logo" and "Logo" (further down) are separate keys that return different
            // resources, ssh_logo and ssh_logo_300_300.
            case "About Logo":
                return R.drawable.ssh_logo;
            // Keys and resource names often differ, as here with hellomobile_notification, so
            // search for the label string when tracing which screen uses an image.
            case "Notification Icon":
                return R.drawable.hellomobile_notification;
            // "CMS" through "Incoming Call Block" return icons for the call-management options,
            // each key its own resource.
            case "CMS":
                return R.drawable.call_management_services;
            case "Call Forward":
                return R.drawable.call_forward_cms;
            case "Call Waiting":
                return R.drawable.call_waiting;
            case "Do Not Disturb":
                return R.drawable.do_not_disturb;
            case "Parallel Ringing":
                return R.drawable.parallel_ringing;
            case "Caller Id Block":
                return R.drawable.caller_id_block;
            case "Speed Dial":
                return R.drawable.speed_dial;
            case "Anonymous Call Rejection":
                return R.drawable.anonymous_call_rejection;
            case "Incoming Call Block":
                return R.drawable.incoming_call_block;
            // Recording icons come in pairs: each On or Off state has a separate Dark key, so the
            // caller chooses the variant by passing a different label.
            case "Call Record On":
                return R.drawable.call_record_on;
            case "Record On Dark":
                return R.drawable.record_on_dark;
            case "Call Record Off":
                return R.drawable.call_record_off;
            case "Record Off Dark":
                return R.drawable.record_off_dark;
            case "Call Transfer Disable":
                return R.drawable.call_transfer_disable;
            // The "After Connect" keys are distinct from the plain "Hold On", "Mute On", "Speaker
            // On" and similar keys further down. "Swap Disabled" ends in Disabled while "Hold Off
            // Disable" ends in Disable, and the exact spelling must be used.
            case "Dialpad Open After Connect":
                return R.drawable.dialpad_open_after_connect;
            case "Hold Off After Connect":
                return R.drawable.hold_off_after_connect;
            case "Speaker Off After Connect":
                return R.drawable.speaker_off_after_connect;
            case "Mute Off After Connect":
                return R.drawable.mute_off_after_connect;
            case "Conference Call":
                return R.drawable.conference_call_icon;
            case "Call Transfer After Connect":
                return R.drawable.call_transfer_after_connect;
            case "Add Call After Connect":
                return R.drawable.add_call_after_connect;
            case "Swap Disabled":
                return R.drawable.swap_disabled;
            case "Merge Disabled":
                return R.drawable.merge_disabled;
            case "End Call After Connect":
                return R.drawable.end_call_after_connect;
            case "Hold On":
                return R.drawable.hold_on;
            case "Mute On After Connect":
                return R.drawable.mute_on_after_connect;
            case "Speaker On After Connect":
                return R.drawable.speaker_on_after_connect;
            case "Dialpad Close":
                return R.drawable.dialpad_close;
            // Call-log arrow keys map to resources with different names, for example "Incoming
            // Call Arrow" to callicon and "Missed Call Arrow" to missedcallicon.
            case "Incoming Call Arrow":
                return R.drawable.callicon;
            case "Outgoing Call Arrow":
                return R.drawable.outgoingcall;
            case "Not Connected Arrow":
                return R.drawable.notconnected;
            case "Missed Call Arrow":
                return R.drawable.missedcallicon;
            case "Custom White Round Corner":
                return R.drawable.customwhiteroundcorner;
            case "Answer Call":
                return R.drawable.answercall;
            case "End Call":
                return R.drawable.endcall;
            case "Right Arrow":
                return R.drawable.right_arrow;
            case "Left Arrow":
                return R.drawable.left_arrow;
            case "Call Recordings":
                return R.drawable.call_recordings;
            case "Mute On":
                return R.drawable.mute_on;
            case "Save":
                return R.drawable.save;
            case "Split":
                return R.drawable.split;
            case "Mute Off Disable":
                return R.drawable.mute_off_disable;
            case "Unknown Contact":
                return R.drawable.unknown_contact;
            case "Tick Grey":
                return R.drawable.tick_grey;
            case "Tick Green":
                return R.drawable.tick_green;
            case "Hold Off":
                return R.drawable.hold_off;
            case "Hold Off Disable":
                return R.drawable.hold_off_disable;
            case "Speaker On":
                return R.drawable.speaker_on;
            case "Speaker Off":
                return R.drawable.speaker_off;
            case "Swap On":
                return R.drawable.swap_on;
            // Account and menu entries start here, and several resource names carry an ssh suffix
            // that the keys do not, such as "About" to about_ssh.
            case "International Calling Package":
                return R.drawable.international_calling_ssh;
            case "About":
                return R.drawable.about_ssh;
            case "Contacts":
                return R.drawable.contacts;
            // "Settings" returns the blue my_account image and "Settings Grey" the gray one. The
            // key spells Grey while the resource spells gray.
            case "Settings":
                return R.drawable.my_account_blue;
            case "Settings Grey":
                return R.drawable.my_account_gray;
            case "Logo":
                return R.drawable.ssh_logo_300_300;
            case "Call Log":
                return R.drawable.calllog;
            case "Dialpad Open":
                return R.drawable.dialpad_open;
            case "My Plans":
                return R.drawable.my_plans_ssh;
            case "Recharge":
                return R.drawable.voucher_recharge_ssh;
            case "Fund Transfer":
                return R.drawable.balance_transfer_ssh;
            case "User Account":
                return R.drawable.user_account;
            case "Account Activity":
                return R.drawable.account_activity_ssh;
            case "Customer Service":
                return R.drawable.customer_service;
            case "Logout":
                return R.drawable.logout;
            case "Money":
                return R.drawable.ic_money;
            case "Erase":
                return R.drawable.erase_button;
            case "Delete Red":
                return R.drawable.delete_red;
            case "Back Button":
                return R.drawable.back_button_header;
            case "Search Icon":
                return R.drawable.ic_search;
            case "Clear Icon":
                return R.drawable.ic_clear_black_24dp;
            // Grey and coloured variants are separate keys. "Contact Blue" and "Contact Green" are
            // singular while "Contacts Grey" is plural, so a near-miss spelling falls through to
            // 0.
            case "Call Log Grey":
                return R.drawable.calllog_grey;
            case "Background Dialpad":
                return R.drawable.bg_dialpad;
            case "Contacts Grey":
                return R.drawable.contacts_grey;
            case "Contact Blue":
                return R.drawable.contacts_blue;
            case "Contact Green":
                return R.drawable.contacts_green;
            case "Contacts Grey Cms":
                return R.drawable.contacts_grey_cms;
            case "Dialpad Grey":
                return R.drawable.dialpad_grey;
            case "Dallelio Dark Blue Round Corner":
                return R.drawable.dallelio_dark_blue_round_corner;
            case "Cell Shape":
                return R.drawable.cell_shape;
            case "Outgoing Call Bar":
                return R.drawable.outgoing_call_bar;
            case "Large Icon":
                return R.drawable.hello_mobile_large_icon;
            case "Add Call":
                return R.drawable.add_call;
            case "Add Call Disable":
                return R.drawable.add_call_disable;
            case "Merge Call":
                return R.drawable.merge_call;
            case "Down Arrow Conference":
                return R.drawable.down_arrow_conference;
            case "Up Arrow Conference":
                return R.drawable.up_arrow_conference;
            case "Voicemail":
                return R.drawable.voicemail;
            case "Voicemail Delete":
                return R.drawable.voicemaildelete;
            case "Voicemail Unread":
                return R.drawable.voicemail_unread;
            case "Voicemail Read":
                return R.drawable.voicemail_read;
            case "Voicemail Download":
                return R.drawable.voicemail_download;
            case "Up Arrow":
                return R.drawable.up_arrow_billing;
            case "Down Arrow":
                return R.drawable.down_arrow_billing;
            // Dialpad key images begin here: the digit words "Zero" to "Nine", then "Star", "Hash"
            // and "Plus", each a distinct resource.
            case "Zero":
                return R.drawable.zero;
            case "One":
                return R.drawable.one;
            case "Two":
                return R.drawable.two;
            case "Three":
                return R.drawable.three;
            case "Four":
                return R.drawable.four;
            case "Five":
                return R.drawable.five;
            case "Six":
                return R.drawable.six;
            case "Seven":
                return R.drawable.seven;
            case "Eight":
                return R.drawable.eight;
            case "Nine":
                return R.drawable.nine;
            case "Drop":
                return R.drawable.drop;
            case "Call":
                return R.drawable.call;
            case "Star":
                return R.drawable.x;
            case "Hash":
                return R.drawable.hash;
            case "Plus":
                return R.drawable.plus;
            case "Is Pause":
                return R.drawable.is_pause;
            case "Is Playing":
                return R.drawable.is_playing;
            // "Dialpad Logo", "Dialpad", "Dialpad Open", "Dialpad Close" and "Dialpad Grey" are
            // all different keys with different images.
            case "Dialpad Logo":
                return R.drawable.ssh_dialpad_logo;
            case "Cell Shape White":
                return R.drawable.cell_shape_white;
            case "Absent Subscriber":
                return R.drawable.absent_subscriber;
            case "Splash":
                return R.drawable.hellomobile_splash;
            case "Dialpad":
                return R.drawable.dialpad;
            // The slash in "Show/Hide Password" is part of the key and must be passed as written.
            case "Show/Hide Password":
                return R.drawable.show_or_hide_password;
            case "Delete Grey":
                return R.drawable.delete_grey;
            case "Right":
                return R.drawable.right;
            // 0 is never a generated resource ID, so callers can test for it to detect an unknown
            // label. Adding an image means adding a case here, and repeating an existing case
            // label would not compile.
            default:
                return 0;

        }
    }
}
