/*
 * Shows media items loaded by MediaLoader in a sticky-header grid, and lets the user switch to an
 * edit mode to select, share, delete or save them. Opening or reshowing the screen reloads the
 * list: the callback replaces the items list and refills the adapter. In edit mode the adapter
 * reports the selection back through onEvent. onEvent stores the selected paths, which the share,
 * delete and save handlers all read. Tapping an item in normal mode opens a pager, and a result
 * code of 200 from it triggers a reload. Saving runs on an IO thread and reports back on the main
 * thread.
 */
package app.files;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.godrej.seethru.R;
import com.taltalia.bell.activity.ImagePagerActivity;
import com.taltalia.bell.activity.MainTabActivity;
import callback.FetchCallback;
import app.core.AppUtils;
import app.core.DeviceIdHelper;
import app.core.EventListener;
import app.core.MediaLoader;
import app.model.MediaItem;
import task.SaveTask;
import com.taltalia.bell.entity.EditMode;
import com.taltalia.bell.widget.stickygridheaders.StickyGridAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvMediaStoreUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends TitleBarFragment implements View.OnClickListener,
        EventListener, MainTabActivity.ContentShowCompletedListener {
    private View rootView;
    private StickyGridAdapter adapter;
    private LinearLayout tabMenu;
    private StickyGridHeadersGridView fileGrid;
    private MainTabActivity tabActivity;
    private LinearLayout editInfo;
    private ImageView shareButton;
    private ImageView deleteButton;
    private MediaLoader fileLoader;
    private ImageView selectAllButton;
    /**
     * Current view mode. onCreateView sets it to Normal before initViews hands it to the adapter;
     * after that it changes only through setViewMode.
     */
    public EditMode mode;
    /**
     * Paths reported by the adapter through onEvent. It is null until the first selection event,
     * and share, delete, save and onResume all read it.
     */
    private List<String> selectedPaths;
    private ImageView saveButton;
    private View cutLine;
    /**
     * Backing list for the grid and the list passed to the pager; loadFiles replaces it with each
     * newly loaded list.
     */
    private List<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * Flag flipped by the select-all button; a save and leaving edit mode through the cancel icon
     * both reset it to false.
     */
    private boolean allSelected = false;

    /**
     * Looks up its views in rootView, so onCreateView must have inflated rootView and set mode
     * first; the tab menu alone is looked up in the hosting activity.
     */
    private void initViews() {
        tabMenu = getActivity().findViewById(R.id.tab_menu);
        editIcon.setOnClickListener(this);
        cancelIcon = (ImageView) rootView.findViewById(R.id.iv_file_eidt_cancel);
        fileGrid = (StickyGridHeadersGridView) rootView.findViewById(R.id.file_grid);
        editInfo = (LinearLayout) rootView.findViewById(R.id.ll_edit_info);
        cutLine = rootView.findViewById(R.id.v_cut_line);
        saveButton = (ImageView) rootView.findViewById(R.id.iv_file_save);
        saveButton.setOnClickListener(this);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_file_share);
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_file_delete);
        selectAllButton = (ImageView) rootView.findViewById(R.id.iv_all_select_file);
        selectAllButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        fileLoader = new MediaLoader(getActivity());
        // The adapter starts with the list created at field initialisation; later loads refill it
        // through clear and addAll.
        adapter = new StickyGridAdapter(getActivity(), items, fileGrid, mode);
        fileGrid.setAdapter(adapter);
        fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only normal mode opens the pager; in edit mode this listener does nothing.
                if (mode == EditMode.Normal) {
                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole list and the tapped position go to the pager. It is started for a
                    // result so onActivityResult can reload afterwards.
                    bundle.putSerializable("image_urls", (Serializable) items);
                    intent.putExtra("image_index", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }
            }
        });
        fileGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // In edit mode the long press is not consumed. In normal mode it enters edit mode
                // and selects the pressed item at once, so one gesture starts a selection.
                if (mode == EditMode.Edit) {
                    return false;
                } else if (mode == EditMode.Normal) {
                    setViewMode(EditMode.Edit);
                    adapter.toggleSelection(position);
                }
                return true;
            }
        });
        // The save button and its divider line are shown only when DeviceIdHelper.isAndroidQ()
        // returns true; otherwise they are gone and take no space.
        saveButton.setVisibility(DeviceIdHelper.isAndroidQ() ? View.VISIBLE : View.GONE);
        cutLine.setVisibility(DeviceIdHelper.isAndroidQ() ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter calls this once setViewMode has registered the fragment. The title shows what as
     * a count, and obj replaces selectedPaths. Share and delete are enabled above zero and
     * disabled at zero; a negative value leaves both buttons as they were.
     */
    @Override
    public void onEvent(int what, Object obj) {
        showTitle(rootView, getString(R.string.TB_File) + "(" + what + ")", 7);
        selectedPaths = (List<String>) obj;
        if (what > 0) {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else if (what == 0) {
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result code is 200 and an Intent came back; the request code is
        // not checked.
        if (resultCode == 200 && data != null) {
            loadFiles();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on fileIcon are ignored here.
        if (v == fileIcon) {
            return;
        } else if (v == editIcon) {
            setViewMode(EditMode.Edit);
        } else if (v == cancelIcon) {
            setViewMode(EditMode.Normal);
            // Resetting the select-all flag means the next edit session starts again from false.
            allSelected = false;
        } else if (v == shareButton) {
            // Sharing needs at least one selected path; with none, the tap does nothing.
            if (selectedPaths == null || selectedPaths.isEmpty()) {
                return;
            }
            boolean allImageType = true;
            boolean isMultiple;
            File file;
            String mimeType = null;
            ArrayList<Uri> attachments = new ArrayList<Uri>();
            for (int i = 0; i < selectedPaths.size(); i++) {
                file = new File(selectedPaths.get(i));
                mimeType = AppUtils.getMimeType(file.getAbsolutePath());
                if (!mimeType.startsWith("image/")) {
                    allImageType = false;
                }
                // From Android N on, files are wrapped as FileProvider content URIs, because the
                // platform rejects file URIs passed to other apps there; older versions use plain
                // file URIs.
                attachments.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(QvBaseApp.getInstance(), "com.godrej.seethru.file_provider", file)
                        : Uri.fromFile(file));
            }
            isMultiple = attachments.size() > 1;
            // 1 create intent
            Intent intent = new Intent(isMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            // 2 grant temporary permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The read grant lets the receiving app open the content URIs built above.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // 3 set the type and attach the files
            if (isMultiple) {
                if (allImageType) {
                    // mimeType holds the type of the last file in the loop. When every file is an
                    // image, that one type stands for the whole set.
                    intent.setType(mimeType);
                } else {
                    intent.setType("*/*");
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            } else {
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
            }
            // check if intent resolves
            if (AppUtils.isIntentResolvable(getActivity(), intent)) {
                startActivity(intent);
            }
        } else if (v == deleteButton) {
            if (selectedPaths == null || selectedPaths.isEmpty()) {
                return;
            }
            // Deletion waits for a confirmation dialog; the positive button runs
            // onDeleteConfirmed, and the negative one only closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.DM_Confirm_to_delete))
                    .setPositiveButton(getString(R.string.FM_DeleteFile), (dialogInterface, which) -> onDeleteConfirmed(dialogInterface, which))
                    .setNegativeButton(getString(R.string.CL_Cancel), (dialogInterface, which) -> onDeleteCancelled(dialogInterface, which))
                    .create().show();
        } else if (v == selectAllButton) {
            // The adapter gets the flag as it stood before this tap, and the flag is flipped
            // afterwards. Successive taps therefore pass false, then true, and so on.
            adapter.setAllSelected(allSelected);
            if (allSelected) {
                allSelected = false;
            } else {
                allSelected = true;
            }
        } else if (v == saveButton) {
            // SaveTask acts as the FetchCallback that hears of the save's start, success and
            // failure.
            saveSelected(new SaveTask(getActivity()));
        }
    }

    /**
     * Runs after the user confirms: deletes the selected files, reloads, and resets the title
     * count to zero.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        deleteSelected();
        showTitle(rootView, getString(R.string.TB_File) + "(0)", 7);
    }

    /**
     * Cancelling needs no action; the dialog closes itself when the button is pressed.
     */
    private static void onDeleteCancelled(DialogInterface dialogInterface, int which) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.i("onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_filemanager, null);
        tabActivity = (MainTabActivity) getActivity();
        // mode must be set before initViews, which passes it to the adapter constructor.
        mode = EditMode.Normal;
        showTitle(rootView, getString(R.string.TB_File), 6);
        initViews();
        // tabActivity is the host cast to MainTabActivity, so the host must be that type or the
        // cast throws.
        tabActivity.setOnContentShowCompletedListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i("onDestroyView()");
        // Empties both the list and the adapter and releases the adapter once the view is gone; a
        // new view builds a fresh adapter in initViews.
        items.clear();
        adapter.clear();
        adapter.release();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not call onPause and onResume, so they are called here and
        // a reshown fragment reloads like a resumed one.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading is skipped while a selection exists, so the list behind the selected paths is
        // not replaced.
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            loadFiles();
        }
    }

    protected void deleteSelected() {
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            for (String path : selectedPaths) {
                // The result of each delete is not checked, and the list is reloaded either way so
                // the grid shows what remains.
                new File(path).delete();
            }
        }
        loadFiles();
    }

    /**
     * Asks MediaLoader for the current list. The callback makes that list the items list, refills
     * the adapter, and marks it selectable before redrawing.
     */
    public void loadFiles() {
        fileLoader.loadMediaList(new MediaLoader.MediaListCallback() {
            @Override
            public void onMediaListLoaded(List<MediaItem> mediaItems) {
                items.clear();
                // Because the field now points at the new list, a later tap hands the freshly
                // loaded items to the pager.
                items = mediaItems;
                adapter.clear();
                adapter.addAll(items);
                adapter.selectable = true;
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Keeps this.mode and the adapter's mode in step. Edit mode hides the tab menu and shows the
     * edit bar; normal mode reverses both.
     */
    public void setViewMode(EditMode mode) {
        this.mode = mode;
        adapter.setMode(mode);
        if (mode == EditMode.Edit) {
            tabMenu.setVisibility(View.GONE);
            // This registration is what makes the adapter call onEvent; normal mode unregisters it
            // by passing null.
            adapter.setOnItemSelectorListener(this);
            showTitle(rootView, getString(R.string.TB_File) + "(0)", 7);
            // The cancel icon's listener is attached here, not in initViews.
            cancelIcon.setOnClickListener(this);
            editInfo.setVisibility(View.VISIBLE);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            ViewGroup.LayoutParams editInfoParams = editInfo.getLayoutParams();
            // The edit bar is 23/264 of the display height. For a 1920-pixel display that is 1920
            // * 23 / 264 = 167 after integer division.
            editInfoParams.height = height * 23 / 264;
            editInfo.setLayoutParams(editInfoParams);
            // Both buttons stay disabled until onEvent reports a count above zero.
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else if (mode == EditMode.Normal) {
            tabMenu.setVisibility(View.VISIBLE);
            adapter.setOnItemSelectorListener(null);
            showTitle(rootView, getString(R.string.TB_File), 6);
            editInfo.setVisibility(View.GONE);
            adapter.clear();
        }
    }

    /**
     * Runs saveFiles on the IO scheduler and handles its single Boolean on the main thread. With
     * nothing selected it returns before onStart, so the callback hears of a start only when there
     * is work to do.
     */
    private void saveSelected(FetchCallback callback) {
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            return;
        }
        callback.onStart();
        Observable.<Boolean>create(emitter -> saveFiles(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean result) {
                        // Returns without touching the UI or the callback when saveButton is null.
                        if (saveButton == null) {
                            return;
                        }
                        // Whatever the outcome, the selection is emptied and the grid redrawn, so
                        // a second save needs a fresh selection.
                        selectedPaths.clear();
                        adapter.selectable = true;
                        adapter.notifyDataSetChanged();
                        allSelected = false;
                        if (result) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure();
                        }
                        showToast(getString(result ? R.string.DM_Device_Save : R.string.DM_Operation_Fail));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An exception thrown while saving becomes a false result, so the same
                        // callback and toast path runs for it.
                        onNext(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Copies every selected file into the media store; emits false if any copy failed.
    private void saveFiles(ObservableEmitter emitter) throws Exception {
        // Starts true and only ever changes to false; files after a failing one are still
        // attempted.
        boolean result = true;
        File file;
        for (String path : selectedPaths) {
            file = new File(path);
            if (!QvMediaStoreUtil.SaveFile(QvBaseApp.getInstance(), file)) {
                result = false;
            }
        }
        emitter.onNext(result);
        emitter.onComplete();
    }
}
