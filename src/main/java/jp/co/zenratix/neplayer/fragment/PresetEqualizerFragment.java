/*
 * Lists equalizer presets from the shared `PresetManager` in a `RecyclerView`, and lets the user
 * rename or delete custom presets. The rows are a header, the built-in presets, and then, only if
 * custom presets exist, a second header followed by those presets. The preset whose uuid matches
 * the current preset is marked selected. `showEditDiolog` records the chosen custom index in
 * `editedInedex` and opens a rename or delete dialog. `changeTitle` and `deleteSelectedPreset`
 * later act on that index in `customDataList` and save the whole list back, so `onCreateView` must
 * have loaded that list first. The host activity must implement the listener interface, or
 * `onAttach` throws.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.equalizer.Utils.Constant;
import jp.co.zenratix.neplayer.equalizer.Utils.PresetManager;
import jp.co.zenratix.neplayer.equalizer.adapters.PresetAdapter;
import jp.co.zenratix.neplayer.equalizer.models.Preset;
import jp.co.zenratix.neplayer.fragment.dialog.DeleteCustomPresetDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.EditCustomPresetDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PresetEqualizerFragment.OnPresetFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PresetEqualizerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PresetEqualizerFragment extends Fragment {
    /**
     * Adapter rows, including header rows, so a row's position here differs from its index in
     * `customDataList`.
     */
    List<PresetAdapter.PresetData> adapterList;

    View view;
    PresetAdapter presetAdapter;
    Preset current;
    /**
     * Custom presets loaded in `setRecyclerView`. The same list is edited and saved back in
     * `changeTitle` and `deleteSelectedPreset`.
     */
    List<Preset> customDataList;
    private OnPresetFragmentInteractionListener mListener;
    /**
     * Index into `customDataList`, set only when the rename or delete option is clicked in
     * `showEditDiolog`. It is 0 until then.
     */
    int editedInedex;

    public PresetEqualizerFragment() {
        // Required empty public constructor
    }
    public Preset getCurrentPreset(){

        return PresetManager.sharedManager(getActivity()).getCurrentPreset();
    }

    public List<Preset> getPresets(){
        return PresetManager.sharedManager(getActivity()).getPresets();
    }

    public ArrayList<Preset> getCustomPresets(){
        return PresetManager.sharedManager(getActivity()).getCustomPresets();
    }
    public void changeTitle(String title){
        // Renames the custom preset at `editedInedex`, stores the full custom list, then redraws
        // the rows.
        customDataList.get(editedInedex).getEqSettings().setEqualizerName(title);
        PresetManager.sharedManager(getActivity()).setCustomPresets(customDataList);
        presetAdapter.notifyDataSetChanged();
    }

    public void deleteSelectedPreset(){
        // Removing an entry shifts each later custom preset down by one index before the list is
        // saved.
        customDataList.remove(editedInedex);
        PresetManager.sharedManager(getActivity()).setCustomPresets(customDataList);
        Log.v("mytesting3636","operation done");
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment.

     * @return A new instance of fragment PresetEqualizerFragment.
     */
    public static PresetEqualizerFragment newInstance() {
        PresetEqualizerFragment fragment = new PresetEqualizerFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view = inflater.inflate(R.layout.fragment_preset_equalizer, container, false);
        setRecyclerView();
        return view;
    }


    private void setRecyclerView(){
        RecyclerView rclDefaultList = (RecyclerView)view.findViewById(R.id.rclDefaultList);
        List<Preset>list = getPresets();
        current = getCurrentPreset();
        adapterList = new ArrayList<>();


        // Header rows use type 1 and no preset. With 3 built-in and 2 custom presets, the list
        // holds 1 + 3 + 1 + 2 = 7 rows.
        adapterList.add(new PresetAdapter.PresetData(1, getString(R.string.IDS_LBL_EQUALIZER_HEADER_PRESET),null));
        for(Preset preset: list){

            PresetAdapter.PresetData data = new PresetAdapter.PresetData(preset);

            // Matches by uuid rather than by object identity, and skips marking when there is no
            // current preset.
            if(current != null  && preset.getUuid().equals(current.getUuid())){
                data.setSelected(true);
            }
            adapterList.add(data);
        }

        customDataList = getCustomPresets();
        // The user header is added only when at least one custom preset exists.
        if(customDataList.size()>0){
            adapterList.add(new PresetAdapter.PresetData(1, getString(R.string.IDS_LBL_EQUALIZER_HEADER_USER),null));
            for(Preset preset: customDataList){
                Log.v("mytesting7070","custom data er arraysize during list initialization: "+preset.getEqSettings().getBandData().length);

                PresetAdapter.PresetData data = new PresetAdapter.PresetData(preset);
                if(current != null   && preset.getUuid().equals(current.getUuid())){
                    data.setSelected(true);
                }
                adapterList.add(data);
            }
        }


        presetAdapter = new PresetAdapter(getActivity(), adapterList);


        rclDefaultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rclDefaultList.setAdapter(presetAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach when the host does not implement the interface.
        if (context instanceof OnPresetFragmentInteractionListener) {
            mListener = (OnPresetFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPresetFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public void onListChange(Preset preset){


        presetAdapter.notifyDataSetChanged();

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnPresetFragmentInteractionListener {
        void onPresetFragmentInteraction();
    }


    public void showEditDiolog(final int index){
        // `index` is a position in `customDataList`, not an adapter row position.
        final String existingName = customDataList.get(index).getEqSettings().getEqualizerName();

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled by back or an outside tap, so it closes only through
        // edit, delete or cancel.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom_preset_edit);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(existingName);
        RelativeLayout rlEdit = (RelativeLayout) dialog.findViewById(R.id.rlEdit);
        rlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditCustomPresetDialogFragment fragment = EditCustomPresetDialogFragment.newInstance();
                // The index is stored before the rename dialog opens, so `changeTitle` later edits
                // the right preset. The dialog has no target fragment and carries
                // `Constant.EQ_NAME_CHANGE_KEY` as its request code.
                editedInedex = index;
                fragment.setExistingName(existingName);
                fragment.showDialogIfNeeds(getActivity().getSupportFragmentManager(), null, Constant.EQ_NAME_CHANGE_KEY);
                dialog.dismiss();
            }
        });
        RelativeLayout rlDelete = (RelativeLayout) dialog.findViewById(R.id.rlDelete);
        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteCustomPresetDialogFragment fragment = DeleteCustomPresetDialogFragment.newInstance();
                // Same as rename: the index is recorded for `deleteSelectedPreset`, and
                // `Constant.EQ_DELETE_KEY` is the request code.
                editedInedex = index;
                fragment.setExistingName(existingName);
                fragment.showDialogIfNeeds(getActivity().getSupportFragmentManager(), null, Constant.EQ_DELETE_KEY);


                dialog.dismiss();


            }
        });
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel only redraws the rows and closes the dialog, leaving `editedInedex`
                // unchanged.
                presetAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
