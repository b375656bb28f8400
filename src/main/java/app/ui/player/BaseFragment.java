/*
 * Gives fragments typed access to their host activity by casting getActivity() to one of three
 * activity types; each getter throws ClassCastException if the host is another type.
 */
package app.ui.player;

import androidx.fragment.app.Fragment;

import com.brivavel.highsound.views.activities.BaseActivity;
import com.brivavel.highsound.views.activities.MainActivity;
import com.brivavel.highsound.views.activities.SearchActivity;

public class BaseFragment extends Fragment {


    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public SearchActivity getSearchActivity() {
        return (SearchActivity) getActivity();
    }

}
