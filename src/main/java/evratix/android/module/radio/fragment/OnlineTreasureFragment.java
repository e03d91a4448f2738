/*
 * Fragment that inflates fragment_online_treasure and passes URIs to its host. newInstance stores
 * two strings in the arguments bundle and onCreate reads them back; the host must implement
 * OnFragmentInteractionListener or attaching throws, and the listener is dropped on detach.
 */
package evratix.android.module.radio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evratix.android.activity.R;

public class OnlineTreasureFragment extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String argument1;
    private String argument2;
    private OnFragmentInteractionListener listener;

    /**
     * The literal keys here must match the ones read in onCreate.
     */
    public static OnlineTreasureFragment newInstance(String param1, String param2)
    {
        OnlineTreasureFragment fragment = new OnlineTreasureFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor; values reach the
     * new instance only through the arguments bundle.
     */
    public OnlineTreasureFragment() {}

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            this.argument1 = getArguments().getString("param1");
            this.argument2 = getArguments().getString("param2");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself; the container still supplies layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_online_treasure, container, false);
        return rootView;
    }

    public void onButtonPressed(Uri uri)
    {
        // Calls before onAttach or after onDetach do nothing.
        if (this.listener != null) {
            this.listener.onFragmentInteraction(uri);
        }
    }

    public void onAttach(Context context)
    {
        super.onAttach(context);
        if ((context instanceof OnFragmentInteractionListener))
        {
            this.listener = ((OnFragmentInteractionListener) context);
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
}
