/*
 * Shows the partner's content menu as a list and lets the user step back up through its nested
 * levels. current holds the level on screen and prev the level the back key returns to; both are
 * public, and the list adapter is given this fragment. The root view takes focus so it can catch
 * the back key, which calls onBackPressed: a non-empty prev is shown and the level above it is
 * searched for, while an empty prev hands the key to the activity. An empty menu shows the empty
 * view instead of the list.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.ContentMenuAdapter;
import appfor.city.classes.objects.ContentItem;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment {

    private BaseActivity activity;
    private ListView list;
    /**
     * An empty prev means the top level is on screen, so the next back press leaves this fragment.
     */
    public List<ContentItem> current = new ArrayList<>(), prev = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_content, container, false);
        activity = (BaseActivity) getActivity();

        // current refers to the partner's menu list itself, and onBackPressed compares against
        // that same list to tell when the top has been reached.
        current = activity.partner.content_menu;
        list = v.findViewById(R.id.list);

        if (current.size() > 0) {
            v.findViewById(R.id.empty).setVisibility(View.GONE);
            list.setAdapter(new ContentMenuAdapter(activity, current, ContentFragment.this));
        } else {
            v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            v.findViewById(R.id.list).setVisibility(View.GONE);
        }

        // The view must be focusable in touch mode and hold focus, otherwise key events, including
        // back, never reach the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Acting only on the key release runs onBackPressed once per press, not for
                    // both the down and the up event.
                    if( event.getAction() == KeyEvent.ACTION_UP ) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });

        return v;
    }

    public void onBackPressed() {
        // Example: the list shows the children of root entry A, so prev is the root. Back shows
        // the root, current becomes the root, it equals content_menu, and prev becomes an empty
        // list; the next back press goes to the activity.
        if(prev.size() > 0) {
            ((ContentMenuAdapter)list.getAdapter()).updateData(prev);
            current = prev;

            // Finds the new prev by searching the menu for the parent whose child list equals
            // current, up to three levels deep; deeper levels are found by parentOf.
            if(!current.equals(activity.partner.content_menu)) {
                // equals here compares list contents, so the first level whose contents equal
                // current is taken; each break leaves only its own loop, and the outer loops
                // continue.
                for(int i = 0; i < activity.partner.content_menu.size(); i++) {
                    if(activity.partner.content_menu.get(i).childs.size() > 0) {
                        if(activity.partner.content_menu.get(i).childs.equals(current)) {
                            prev = activity.partner.content_menu;
                            break;
                        } else {
                            for(int j = 0; j < activity.partner.content_menu.get(i).childs.size(); j++) {
                                if(activity.partner.content_menu.get(i).childs.get(j).childs.size() > 0) {
                                    if(activity.partner.content_menu.get(i).childs.get(j).childs.equals(current)) {
                                        prev = activity.partner.content_menu.get(i).childs;
                                        break;
                                    } else {
                                        for(int k = 0; k < activity.partner.content_menu.get(i).childs.get(j).childs.size(); k++) {
                                            if(activity.partner.content_menu.get(i).childs.get(j).childs.get(k).childs.size() > 0) {
                                                if(activity.partner.content_menu.get(i).childs.get(j).childs.get(k).childs.equals(current)) {
                                                    prev = activity.partner.content_menu.get(i).childs.get(j).childs;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // If no parent was found, prev still refers to the same list as current, so the
                // reference search in parentOf looks at every depth.
                if (prev == current) prev = parentOf(activity.partner.content_menu);
            } else {
                prev = new ArrayList<>();
            }
        } else {
            activity.onBackPressed();
        }
    }

    /** The level that holds the entry whose children are current, at any depth; null if none. */
    private List<ContentItem> parentOf(List<ContentItem> level) {
        // Depth first, comparing child lists by reference, and the first match wins; returns the
        // list that holds the matching entry, which is the level above current.
        for (ContentItem item : level) {
            if (item.childs == current) return level;
            List<ContentItem> parent = parentOf(item.childs);
            if (parent != null) return parent;
        }
        return null;
    }
}
