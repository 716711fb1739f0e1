/*
 * Shows a browsable list of folders and readable files, starting from a given directory. The user
 * can pick a folder or a file through callbacks, create subfolders, and select several files to
 * share or delete. onCreateView wires the buttons, and each navigation step goes through
 * loadItems, which moves currentDir, sets the create and apply button states and builds a sorted
 * list of Item entries for the inner ItemsAdapter. fileList and the adapter's list are one object,
 * refilled in place by setItems, so positions in the adapter's selection map also index into
 * fileList. Long-pressing a file enters select mode, which swaps the create and apply buttons for
 * share and delete; the path, the mode and the selection survive recreation through
 * onSaveInstanceState.
 */
package com.app.LiveGPSTracker.app.filemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Both listeners are optional and checked for null, so apply and file taps do nothing until the
 * host sets them.
 */
public class FileManager extends Fragment {

    /**
     * Root view inflated once in onCreateView; the enable helpers look up their icon and label
     * children through it on every call.
     */
    private View mView;
    private TextView cancelButton;
    private ImageView backButton;
    private TextView pathText;
    private TextView saveButton;
    private TextView folderText;
    private ImageView selectButton;
    /**
     * Panel holding the new-folder name field with its save and cancel buttons; createButton
     * toggles it between VISIBLE and GONE.
     */
    private CardView folderCard;
    private TextInputEditText folderName;
    private RelativeLayout createButton;
    private RelativeLayout applyButton;
    private RelativeLayout deleteButton;
    private RelativeLayout shareButton;
    /**
     * Switches between the primary and the secondary storage volume; it is shown only when
     * getExternalFilesDirs reports a second, available volume.
     */
    private RelativeLayout folderButton;
    private RecyclerView fileListRV;
    private LinearLayout menuLayout;

    private ItemsAdapter itemsAdapter;
    /**
     * Same list instance the adapter holds, so it tracks whichever folder is displayed; the share
     * and delete handlers walk it in step with the selection positions.
     */
    private List<Item> fileList;
    private OnApplyClickListener listener;
    private OnItemClickListener onItemClickListener;

    /**
     * Receives the listed folder's path when apply is pressed and that folder exists and is
     * writable.
     */
    public interface OnApplyClickListener {
        void OnClick(String directory);
    }

    /**
     * Receives the absolute path of a file tapped outside select mode.
     */
    public interface OnItemClickListener {
        void OnClick(String filepath);
    }

    private final String Tag = "FileManager";
    /**
     * Folder currently listed; loadItems writes it on every listing, and the storage switch sets
     * it just before calling loadItems.
     */
    private String currentDir;
    /**
     * Set only from the arguments or from Downloads, never from saved state, so loadItems keeps
     * disabling create and apply for it after recreation.
     */
    private String startDir;
    /**
     * Suffix list for files; while it is null, every readable file is listed.
     */
    private String[] fileFormats = null;
    /**
     * Prefixes used to tell which volume currentDir is on; they are filled only when a second
     * volume exists.
     */
    private String internal = "";
    private String external = "";
    /**
     * App-specific folders, one per storage volume; index 0 is the primary volume, and later
     * entries can be null when a volume is unavailable.
     */
    private File[] dirs;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.file_manager_layout, container, false);

        // Переменные
        selectButton = mView.findViewById(R.id.select_button);
        backButton = mView.findViewById(R.id.back_button);
        pathText = mView.findViewById(R.id.path_text);
        fileListRV = mView.findViewById(R.id.file_list);
        menuLayout = mView.findViewById(R.id.navigation);
        createButton = mView.findViewById(R.id.create_button);
        applyButton = mView.findViewById(R.id.apply_button);
        shareButton = mView.findViewById(R.id.share_button);
        deleteButton = mView.findViewById(R.id.delete_button);
        folderButton = mView.findViewById(R.id.sdcard_button);
        folderCard = mView.findViewById(R.id.folder_card);
        folderName = mView.findViewById(R.id.folder_edit);
        saveButton = mView.findViewById(R.id.save_button);
        cancelButton = mView.findViewById(R.id.cancel_button);
        folderText = mView.findViewById(R.id.folder_text);

        // Получаем путь к папке
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Start folder and current folder come from the same argument; currentDir then moves
            // as the user navigates, while startDir stays fixed.
            currentDir = arguments.getString("path");
            startDir = arguments.getString("path");
        } else {
            currentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            startDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        // A saved path overrides the arguments, so recreation keeps the folder the user had
        // reached.
        if(savedInstanceState != null)
            currentDir = savedInstanceState.getString("path");


        // Заполняем List и создаем адаптер
        fileList = loadItems(currentDir);
        fileListRV.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps this very list and refills it in place, which keeps fileList in sync.
        itemsAdapter = new ItemsAdapter(fileList);
        fileListRV.setAdapter(itemsAdapter);

        // Восстанавливаем состояние выбора
        if(savedInstanceState != null) {
            // Mode and selection are restored after the list is rebuilt; the selection is the Gson
            // JSON that onSaveInstanceState wrote, keyed by position.
            boolean selectMode = savedInstanceState.getBoolean("selectmode");
            itemsAdapter.setSelectMode(selectMode);
            itemsAdapter.setSelectedItems(new Gson().fromJson(savedInstanceState.getString("selected"), SparseBooleanArray.class));
            itemsAdapter.notifyDataSetChanged();
            // The select-all button's tint shows whether every file is already selected.
            if(selectMode) {
                selectButton.setVisibility(View.VISIBLE);

                if (itemsAdapter.isAllSelected())
                    selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                else
                    selectButton.setColorFilter(Color.WHITE);
            }
        }

        // Выбрать/Отменить выбор всех файлов
        selectButton.setOnClickListener(v -> {
            // Toggles between all files selected and none; selectAll never adds folders, and the
            // tint follows the new state.
            if (itemsAdapter.isAllSelected()) {
                itemsAdapter.deselectAll();
                selectButton.setColorFilter(Color.WHITE);
            }
            else {
                itemsAdapter.selectAll();
                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
            }
        });

        // Назад
        backButton.setOnClickListener(v -> {
            // At the top of an app-specific folder on the newer API, back does nothing; otherwise
            // isRoot is false and back climbs the real file system until the parent is null or
            // unreadable.
            if(isRoot(currentDir))
                return;

            File parent = new File(currentDir).getParentFile();
            if (parent != null && parent.canRead())
                itemsAdapter.setItems(loadItems(parent.getPath()));

            // Runs whether or not the folder changed, clearing the position-based selection and
            // restoring the browsing buttons.
            itemsAdapter.exitSelectMode();
        });

        // Выбросить директорию
        applyButton.setOnClickListener(v -> {
            File mFile = new File(currentDir);
            // The callback fires only for a folder that exists and is writable; otherwise a toast
            // is shown and nothing is reported.
            if(mFile.exists() && mFile.canWrite()) {
                if (listener != null)
                    listener.OnClick(currentDir);
            }
            else {
                CustomTools.ShowToast(getContext(), getString(R.string.folder_cant_write_error));
            }
        });

        // Создать новую папку
        createButton.setOnClickListener(v -> {
            // Toggles the name panel; focus goes to the field so typing can start at once.
            if(folderCard.getVisibility() != View.VISIBLE) {
                folderCard.setVisibility(View.VISIBLE);
                folderName.requestFocus();
            }
            else
                folderCard.setVisibility(View.GONE);
        });

        saveButton.setOnClickListener(v -> {
            // An empty name does nothing at all, not even hiding the keyboard.
            if(folderName.getText().toString().length() != 0) {
                // The new folder is a direct child of currentDir; mkdir returns false if it
                // already exists or the parent is missing, which leads to the error toast.
                File createdFolder = new File(currentDir.toString() + File.separator + folderName.getText());
                boolean created = createdFolder.mkdir();

                if (created) {
                    // Reload so the new folder appears; the name field keeps its text, and only
                    // cancel clears it.
                    itemsAdapter.setItems(loadItems(currentDir));
                    itemsAdapter.notifyDataSetChanged();
                    folderCard.setVisibility(View.GONE);
                }
                else
                    CustomTools.ShowToast(getContext(), getString(R.string.folder_create_error));

                Commons.hideKeyboard(getActivity());
            }
        });

        cancelButton.setOnClickListener(v -> {
            folderCard.setVisibility(View.GONE);
            folderName.setText("");
            Commons.hideKeyboard(getActivity());
        });

        // One app-specific folder per storage volume; isRoot reads this array, so it reports false
        // for any call made before this line, including the first listing above.
        dirs = requireContext().getExternalFilesDirs(null);
        if(dirs != null) {
            if (dirs.length > 1 && dirs[1] != null) {
                // On the newer API the prefixes are the app-specific folders themselves; otherwise
                // the path is cut before /Android to get the volume root, e.g.
                // /storage/emulated/0/Android/data/x/files becomes /storage/emulated/0.
                internal = FileUtils.isNewApiRequired() ? dirs[0].getAbsolutePath() : dirs[0].getAbsolutePath().substring(0, dirs[0].getAbsolutePath().indexOf("/Android"));
                external = FileUtils.isNewApiRequired() ? dirs[1].getAbsolutePath() : dirs[1].getAbsolutePath().substring(0, dirs[1].getAbsolutePath().indexOf("/Android"));
                folderButton.setVisibility(View.VISIBLE);
                // The label is chosen by prefix containment; if neither prefix matches, the
                // layout's default text stays.
                if(currentDir.contains(internal)) {
                    folderText.setText(R.string.int_folder);
                }
                else if(currentDir.contains(external)) {
                    folderText.setText(R.string.sdcard_folder);
                }

                folderButton.setOnClickListener(v -> {
                    if (dirs != null) {
                        // From the primary volume it jumps to the secondary's app folder, and from
                        // anywhere else to the primary's; the target is the app-specific folder,
                        // not the volume root, on both API levels.
                        if (currentDir.contains(internal)) {
                            currentDir = dirs[1].getAbsolutePath();
                            folderText.setText(R.string.sdcard_folder);
                        } else {
                            currentDir = dirs[0].getAbsolutePath();
                            folderText.setText(R.string.int_folder);
                        }
                    }
                    itemsAdapter.setItems(loadItems(currentDir));
                });
            }
            else
                folderButton.setVisibility(View.GONE);
        }
        else
            folderButton.setVisibility(View.GONE);

        // Shares the selected files as content URIs from the app's FileProvider authority;
        // getUriForFile throws for a file outside the paths that provider declares.
        shareButton.setOnClickListener(v -> {
            ///Share selected files///
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            // A wildcard type lets the chooser offer apps for any mix of file kinds.
            intent.setType("*/*");
            ArrayList<Uri> files = new ArrayList<>();

            SparseBooleanArray selectedItems = itemsAdapter.getSelectedItems();
            // position advances for every entry, selected or not, so it equals that item's adapter
            // position in the shared list.
            int position = 0;
            for(Item item : fileList) {
                // Missing or empty files are left out; e.g. with positions 1 and 3 selected, only
                // fileList entries 1 and 3 are checked for existence and size.
                if(selectedItems.get(position++) && item.exists() && item.length() != 0)
                    files.add(FileProvider.getUriForFile(getContext(), "com.app.LiveGPSTracker.fileprovider", item));
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(Intent.createChooser(intent, getString(R.string.menu_premode_title)));
        });

        deleteButton.setOnClickListener(v -> {
            SparseBooleanArray selectedItems2 = itemsAdapter.getSelectedItems();

            if (selectedItems2.size() == 0)
                CustomTools.ShowToast(getContext(), getString(R.string.premodes_deleteall_empty));

            boolean isAllowToDelete = true;
            int position = 0;
            for (Item item : fileList) {
                // Any selected entry whose name contains .db blocks the whole deletion, e.g.
                // track.db or a.db.bak, and the deny dialog is shown instead of the confirmation.
                if (selectedItems2.get(position++) && item.getName().contains(".db"))
                    isAllowToDelete = false;
            }

            if (!isAllowToDelete)
                showDeleteDenyDialog();
            else
                showDeleteDialog();
        });

        return mView;
    }

    /**
     * Informational only; the close button's empty handler still dismisses the dialog, as every
     * AlertDialog button does.
     */
    private void showDeleteDenyDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.error));
        alert.setMessage(getString(R.string.delete_fm_error));
        alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Deletes only after the user answers yes; answering no just dismisses.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.external_gps_alert_title));
        alert.setMessage(getString(R.string.delete_fm_warning));

        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletion has to come before exitSelectMode, which clears the map this loop
                // reads.
                SparseBooleanArray selectedItems = itemsAdapter.getSelectedItems();
                int position = 0;
                for(Item item : fileList) {
                    // Items are matched to the selection by position in fileList; the result of
                    // delete is ignored, and the reload below shows whatever still exists.
                    if(selectedItems.get(position++))
                        item.delete();
                }

                itemsAdapter.exitSelectMode();
                itemsAdapter.setItems(loadItems(currentDir));
            }
        });

        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * On the newer API this is true only when the path equals one of the app-specific folders in
     * dirs, which act as tops of navigation; on the older API, or while dirs is null, it is false.
     */
    private boolean isRoot(String currentDir) {
        boolean result = false;

        if(FileUtils.isNewApiRequired()) {
            if (dirs != null) {
                for (File root : dirs)
                    if (root != null && currentDir.equals(root.getAbsolutePath()))
                        result = true;
            }
        }

        return result;
    }

    /**
     * Enables or disables the create button and tints the icon1 and text1 views white or
     * colorLoginButton, so the state is visible.
     */
    private void setCreateButtonEnable(boolean value) {
        if(value) {
            createButton.setEnabled(true);
            ((ImageView) mView.findViewById(R.id.icon1)).setColorFilter(getResources().getColor(R.color.colorWhite));
            ((TextView) mView.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.colorWhite));
        }
        else {
            createButton.setEnabled(false);
            ((ImageView) mView.findViewById(R.id.icon1)).setColorFilter(getResources().getColor(R.color.colorLoginButton));
            ((TextView) mView.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.colorLoginButton));
        }
    }

    /**
     * Same as setCreateButtonEnable, for the apply button and the icon2 and text2 views.
     */
    private void setApplyButtonEnable(boolean value) {
        if(value) {
            applyButton.setEnabled(true);
            ((ImageView) mView.findViewById(R.id.icon2)).setColorFilter(getResources().getColor(R.color.colorWhite));
            ((TextView) mView.findViewById(R.id.text2)).setTextColor(getResources().getColor(R.color.colorWhite));
        }
        else {
            applyButton.setEnabled(false);
            ((ImageView) mView.findViewById(R.id.icon2)).setColorFilter(getResources().getColor(R.color.colorLoginButton));
            ((TextView) mView.findViewById(R.id.text2)).setTextColor(getResources().getColor(R.color.colorLoginButton));
        }
    }

    /**
     * Makes path the current folder, sets the button states, shows the path and returns a new
     * sorted list; callers hand it to setItems or use it as the adapter's first list.
     */
    private List<Item> loadItems(String path) {
        currentDir = path;

        // Plain substring test: the start folder, everything below it and any path containing its
        // text disable create and apply, e.g. startDir /sdcard/Tracks also disables
        // /sdcard/Tracks/old.
        if(path.contains(startDir)) {
            setCreateButtonEnable(false);
            setApplyButtonEnable(false);
        }
        else if(!FileUtils.isNewApiRequired()) {
            setCreateButtonEnable(true);
            setApplyButtonEnable(true);
        }
        else {
            // On the newer API folders cannot be created, and a folder can be applied only at the
            // top of an app-specific folder.
            setCreateButtonEnable(false);
            if(!isRoot(currentDir))
                setApplyButtonEnable(false);
            else
                setApplyButtonEnable(true);
        }

        pathText.setText(path);

        File f = new File(path);
        // listFiles returns null for a path that is not a readable directory, which yields an
        // empty list below.
        File[] files = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Unreadable entries are hidden; a readable file passes when no formats are set or
                // its name ends with one of them, e.g. with .gpx a.gpx stays and a.txt goes, and
                // readable directories always pass.
                if(file.canRead()) {
                    if(file.isFile()) {
                        if(fileFormats != null) {
                            for (String format : fileFormats) {
                                if (file.getName().endsWith(format))
                                    return true;
                            }
                            return false;
                        }
                        else
                            return true;
                    }
                    else
                        return file.isDirectory();
                }
                else
                    return false;
            }
        });

        List<Item> items = new ArrayList<>();

        if (files != null) {
            for (File file : files) {
                int iconResource = file.isFile() ? R.drawable.ic_mng_file : R.drawable.ic_folder_open;
                Drawable icon = ContextCompat.getDrawable(getActivity().getApplicationContext(), iconResource);
                // Each Item is built from the entry's path and icon; the sort below orders the
                // list by Item's own comparison.
                items.add(new Item(file.getPath(), icon));
            }

            // Сортируем
            Collections.sort(items);
        }

        return items;
    }

    /**
     * Binds Items to rows and holds select mode and the selection, a SparseBooleanArray keyed by
     * adapter position in which deselected positions are removed rather than set false.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemHolder> {

        private boolean selectMode = false;
        private SparseBooleanArray selectedItems;
        private List<Item> items;

        /**
         * Keeps the caller's list rather than a copy, so later setItems calls also change the
         * fragment's fileList.
         */
        public ItemsAdapter(List<Item> items) {
            this.items = items;
            selectedItems = new SparseBooleanArray();
        }

        /**
         * Clears the shared list, then refills it from the argument, so the argument must be a
         * different list; loadItems always returns a new one.
         */
        public void setItems(List<Item> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public ItemsAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemHolder(inflater.inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemsAdapter.ItemHolder holder, final int position) {
            Item item = items.get(position);
            holder.tvItemName.setText(item.getName());
            holder.ivItemIcon.setImageDrawable(item.getIcon());

            // Селектор
            if(!selectMode) // Скрыт
                holder.cbFile.setVisibility(View.INVISIBLE); //Коробки не видно
            else {
                // In select mode only files show a checkbox that reflects the selection; folders
                // keep theirs hidden and unchecked so a recycled row shows no stale tick, and
                // INVISIBLE keeps the row layout the same in both modes.
                if(!item.isDirectory()) { //Если это файл
                    holder.cbFile.setVisibility(View.VISIBLE);//Видно коробки
                    holder.cbFile.setChecked(selectedItems.get(position));//Ставим чекбоксы
                }
                else {
                    holder.cbFile.setVisibility(View.INVISIBLE);//Если это папка - так и быть, спрячем как Скрыт
                    holder.cbFile.setChecked(false);//Чекбокс снимаем
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Marks every file position; folders are skipped.
         */
        public void selectAll() {
            for(int i = 0; i < items.size(); i++) {
                if(!items.get(i).isDirectory())
                    selectedItems.put(i, true);
            }

            notifyDataSetChanged();
        }

        /**
         * Empties the whole selection and redraws every row.
         */
        public void deselectAll() {
            for(int i = 0; i < items.size(); i++)
                selectedItems.clear();

            notifyDataSetChanged();
        }

        /**
         * True when every file position is selected, ignoring folders, so a folder with no files
         * gives true; e.g. rows [folder, a.gpx, b.gpx] with only position 1 selected give false,
         * because position 2 is missing.
         */
        public boolean isAllSelected() {
            boolean result = true;

            for(int i = 0; i < items.size(); i++) {
                if(!items.get(i).isDirectory()) {
                    if (!selectedItems.get(i))
                        result = false;
                }
            }

            return result;
        }

        /**
         * Common way back to browsing, used by back, by a confirmed delete and by clearSelected.
         */
        public void exitSelectMode() {
            selectedItems.clear(); // Очистить массив чекбоксов
            selectMode = false; // Выйти из режима выбора файлов
            setButtonsMainButtonsVisibility(true); // Показать кнопки
            selectButton.setVisibility(View.GONE); // Скрыть кнопку "Выбрать/Отменить выбор всех файлов"
            notifyDataSetChanged(); // Обновить список
        }

        /**
         * Returns the adapter's own map, so changes made by a caller act on the selection
         * directly.
         */
        public SparseBooleanArray getSelectedItems() {
            return selectedItems;
        }

        public boolean isSelectMode() {
            return  selectMode;
        }

        /**
         * Only sets the flag; the caller must redraw the rows, as onCreateView does after
         * restoring.
         */
        public void setSelectMode(boolean mode) {
            selectMode = mode;
        }

        /**
         * Replaces the map instance outright when saved state is restored.
         */
        public void setSelectedItems(SparseBooleanArray selectedItems) {
            this.selectedItems = selectedItems;
        }

        /**
         * Each listener reads its position from getAdapterPosition at click time, so it stays
         * correct after rows are rebound or recycled.
         */
        private class ItemHolder extends RecyclerView.ViewHolder {

            private ImageView ivItemIcon;
            private TextView tvItemName;
            private RelativeLayout layout;
            private CheckBox cbFile;

            public ItemHolder(View item) {
                super(item);

                // Переменные
                ivItemIcon = item.findViewById(R.id.item_icon_imageview);
                tvItemName = item.findViewById(R.id.item_name_textview);
                cbFile = item.findViewById(R.id.file_checkbox);
                layout = item.findViewById(R.id.list_layout);

                // Обычное нажатие
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        // NO_POSITION means the row's data is being changed or removed, so the
                        // click is ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            if (!selectMode) {
                                // Если это папка
                                if(items.get(position).isDirectory()) {
                                    // loadItems also updates currentDir, the path text and the
                                    // buttons, and setItems refills the shared list.
                                    setItems(loadItems(items.get(position).getAbsolutePath()));
                                }
                                else // А если файл - выбросить файл
                                    if(onItemClickListener != null)
                                        onItemClickListener.OnClick(items.get(position).getAbsolutePath());
                            }
                            else {
                                // In select mode a tap toggles this position: an absent one
                                // becomes true, and a present one is removed.
                                if(!selectedItems.get(position))
                                    selectedItems.put(position, true);
                                else
                                    selectedItems.delete(position);

                                if (isAllSelected())
                                    selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                else
                                    selectButton.setColorFilter(Color.WHITE);

                                // Removing the last selected entry leaves select mode, with the
                                // same effect on the buttons as exitSelectMode; otherwise only
                                // this row is redrawn to update its checkbox.
                                if(selectedItems.size() == 0) {
                                    selectMode = false;
                                    notifyDataSetChanged();
                                    selectButton.setVisibility(View.GONE);
                                    setButtonsMainButtonsVisibility(true);
                                }
                                else
                                    notifyItemChanged(position);
                            }
                        }
                    }
                });

                // Кнопка выбора
                cbFile.setOnClickListener(v -> {
                    // The CheckBox flips its own checked state, so here only the map and the tint
                    // change; unlike a row tap, unchecking the last file does not leave select
                    // mode.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && selectMode) {
                        if(!selectedItems.get(position))
                            selectedItems.put(position, true);
                        else
                            selectedItems.delete(position);

                        if (isAllSelected())
                            selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                        else
                            selectButton.setColorFilter(Color.WHITE);
                    }
                });

                // A long press on a file enters select mode with that file selected; a long press
                // on a folder changes nothing.
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && !items.get(position).isDirectory()) {
                            selectMode = true;
                            selectedItems.put(position, true);
                            selectButton.setVisibility(View.VISIBLE);

                            if (isAllSelected())
                                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                            else
                                selectButton.setColorFilter(Color.WHITE);

                            // Swaps the browsing buttons for share and delete, then redraws all
                            // rows so the checkboxes appear.
                            setButtonsMainButtonsVisibility(false);
                            notifyDataSetChanged();
                        }
                        // Returning true consumes every long press, on folders too, so no normal
                        // click follows it.
                        return true;
                    }
                });
            }


        }
    }

    /**
     * false shows share and delete and hides create, apply and the storage switch; true does the
     * reverse, and the switch is touched only when a second volume exists, so otherwise it stays
     * hidden.
     */
    private void setButtonsMainButtonsVisibility(boolean value) {
        if(!value) { // Скрыть
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            if(dirs != null && dirs.length > 1 && dirs[1] != null)
                folderButton.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
        }
        else { // Показать
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            if(dirs != null && dirs.length > 1 && dirs[1] != null)
                folderButton.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves select mode if it is active and returns true, so the caller knows the action was
     * consumed; returns false when there was nothing to clear.
     */
    public boolean clearSelected() {
        if(itemsAdapter != null && itemsAdapter.isSelectMode()) {
            itemsAdapter.exitSelectMode();
            return true;
        }
        else
            return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.v(Tag, "Save state", false);

        // Saved under the key the arguments also use; onCreateView reads it after the arguments,
        // so it wins.
        outState.putString("path", currentDir);

        outState.putBoolean("selectmode", itemsAdapter.isSelectMode());
        // The selection travels as a Gson JSON string and is parsed back into a SparseBooleanArray
        // in onCreateView.
        outState.putString("selected", new Gson().toJson(itemsAdapter.getSelectedItems()));
    }

    /**
     * The given folder becomes both the start folder, which stays closed to create and apply, and
     * the first folder listed.
     */
    public static FileManager newInstance(String dir) {
        Bundle bundle = new Bundle();
        bundle.putString("path", dir);

        FileManager fragment = new FileManager();
        fragment.setArguments(bundle);

        return fragment;
    }

    // GETTERS/SETTERS
    public String getCurrentDir() {
        // The folder last passed to loadItems, or the one the storage switch jumped to.
        return currentDir;
    }

    public void setOnApplyClickListener(OnApplyClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
