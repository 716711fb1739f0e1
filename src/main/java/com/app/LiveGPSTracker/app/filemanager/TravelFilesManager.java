/*
 * Browses a directory tree below a starting path, lists readable files and folders, opens files in
 * other apps and lets the user select files to share or delete. loadItems reads a directory, sets
 * currentDir and the title, and returns sorted items, which ItemsAdapter copies into the list
 * object it shares with fileList, so selection keys in the adapter's SparseBooleanArray also index
 * fileList. A long press enters select mode, which shows the select-all button and the
 * share/delete menu; exitSelectMode clears the selection and hides them again. The current path,
 * select mode and selection go into the saved state and are restored in onCreateView.
 */
package com.app.LiveGPSTracker.app.filemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * startDir is the root passed in the arguments, and the back button is hidden there; currentDir
 * tracks the directory now shown and changes on every navigation.
 */
public class TravelFilesManager extends Fragment {
    private ImageView backButton;
    private ImageView selectButton;
    private LinearLayout menuLayout;
    private RelativeLayout shareButton;
    private RelativeLayout delButton;
    private TextView pathText;
    private String currentDir;
    private String startDir;
    private ItemsAdapter itemsAdapter;
    private RecyclerView fileListRV;
    /**
     * Same list object the adapter holds. ItemsAdapter.setItems refills it in place rather than
     * replacing it, so indices here stay aligned with adapter positions and selection keys.
     */
    private List<Item> fileList;
    private final String Tag = "FileManager";
    /**
     * Suffixes a file name must end with to be listed; while null, every readable file is listed.
     */
    private String[] fileFormats = null;
    private View mView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments set both the root and the current directory; a saved state then overrides only
        // currentDir, so startDir stays the original root. The list is loaded before the adapter
        // is created, and loadItems also sets the title and currentDir.
        mView = inflater.inflate(R.layout.file_manager_fragment_layout, container, false);
        selectButton = mView.findViewById(R.id.select_button);
        backButton = mView.findViewById(R.id.back_button);

        pathText = mView.findViewById(R.id.path_text);
        fileListRV = mView.findViewById(R.id.file_list);
        menuLayout = mView.findViewById(R.id.navigation);
        shareButton = mView.findViewById(R.id.share_button);
        delButton = mView.findViewById(R.id.delete_button);
        Bundle arg = getArguments();
        if (arg != null) {
            currentDir = arg.getString("path");
            startDir = arg.getString("path");
        }
        if(savedInstanceState != null) {
            currentDir = savedInstanceState.getString("path");
            // Back is hidden only when the restored directory is the root itself; for example,
            // root /x/Tracks restored as /x/Tracks/sub keeps it visible.
            if(currentDir.equals(startDir))
                backButton.setVisibility(View.INVISIBLE);
            else
                backButton.setVisibility(View.VISIBLE);
        }
        fileList = loadItems(currentDir);
        fileListRV.setLayoutManager(new LinearLayoutManager(getContext()));
        itemsAdapter = new ItemsAdapter(fileList);
        fileListRV.setAdapter(itemsAdapter);
        // Selection is restored after the adapter exists, then every row is rebound so the
        // checkboxes reflect it.
        if (savedInstanceState!= null){
            boolean selectMode = savedInstanceState.getBoolean("selectmode");
            itemsAdapter.setSelectMode(selectMode);
            itemsAdapter.setSelectedItems(Commons.sparseBooleanArrayfromString(savedInstanceState.getString("selected")));
            itemsAdapter.notifyDataSetChanged();
            // If Select Mode - need to show ui changed
            if (selectMode) {
                selectButton.setVisibility(View.VISIBLE);
                if (itemsAdapter.isAllSelected())
                    selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                else
                    selectButton.setColorFilter(Color.WHITE);
                menuLayout.setVisibility(View.VISIBLE);
            }
        }
        // Toggles between selecting every file and none; the accent tint marks that all files are
        // selected.
        selectButton.setOnClickListener(view -> {
            if (itemsAdapter.isAllSelected()) {
                itemsAdapter.deselectAll();
                selectButton.setColorFilter(Color.WHITE);
            } else {
                itemsAdapter.selectAll();
                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
            }
        });

        // Moves one level up unless there is no parent (filesystem root) or the parent is
        // unreadable. loadItems updates currentDir, and select mode is left in either case.
        backButton.setOnClickListener(view -> {
            File currentFile = new File(currentDir);
            File parentDir = currentFile.getParentFile();
            if (parentDir != null && parentDir.canRead()) {
                itemsAdapter.setItems(loadItems(parentDir.getPath()));
                if(parentDir.getPath().equals(startDir))
                    backButton.setVisibility(View.INVISIBLE);
            }
            itemsAdapter.exitSelectMode();
        });

        // Deletion is refused for the whole selection if any selected name contains ".db";
        // selecting trip.gpx and data.db-journal together shows the deny dialog. Keys in checked
        // are list positions, which match fileList because the adapter shares that list.
        delButton.setOnClickListener(view -> {
            SparseBooleanArray checked = itemsAdapter.getSelectedItems();
            if(checked.size() == 0) {
                CustomTools.ShowToast(getContext(), getString(R.string.premodes_deleteall_empty));
            }
            int i = 0;
            boolean dbCheck = true;
            for(Item item : fileList) {
                if(checked.get(i) && item.getName().contains(".db")) {
                    dbCheck = false;
                    break;
                }
                i++;
            }
            if (dbCheck == false)
                showDeleteDenyDialog();
            else
                showDeleteDialog();
        });

        // Only selected entries that exist and are non-empty are shared, each as a content URI
        // from FileProvider; the authority string must match the provider the app declares.
        shareButton.setOnClickListener(view -> {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            shareIntent.setType("*/*");
            ArrayList<Uri> list = new ArrayList<Uri>();
            SparseBooleanArray checked = itemsAdapter.getSelectedItems();
            int i = 0;
            for(Item item : fileList) {
                if(checked.get(i) && item.exists() && item.length() != 0) {
                    Uri file_uri = FileProvider.getUriForFile(getContext(), "com.app.LiveGPSTracker.fileprovider", item);
                    list.add(file_uri);
                }
                i++;
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_premode_title)));
        });

        return mView;
    }

    /**
     * Informational dialog whose only button dismisses it.
     */
    private void showDeleteDenyDialog() {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(getString(R.string.error));
        bld.setMessage(getString(R.string.delete_fm_error));
        bld.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        bld.create().show();
    }

    /**
     * Confirmation dialog; only the positive button deletes anything.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(getString(R.string.external_gps_alert_title));
        bld.setMessage(getString(R.string.delete_fm_warning));
        bld.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is read before exitSelectMode because that call clears this same
                // SparseBooleanArray. The directory is then reloaded, so deleted entries vanish
                // and positions are rebuilt.
                SparseBooleanArray checked = itemsAdapter.getSelectedItems();
                int i = 0;
                for(Item item : fileList){
                    if(checked.get(i))
                        item.delete();
                    i++;
                }
                itemsAdapter.exitSelectMode();
                itemsAdapter.setItems(loadItems(currentDir));
            }
        });

        bld.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        bld.create().show();
    }

    /**
     * Besides returning the listing, sets currentDir and the title text, so each navigation goes
     * through here. For example, /storage/emulated/0/Tracks gives the title Tracks; a path without
     * a separator gives lastIndexOf -1 and the whole path as the title.
     */
    private List<Item> loadItems(String dirPath) {
        currentDir = dirPath;
        int lastIndexOfSlash = dirPath.lastIndexOf(File.separator);
        String basename = dirPath.substring(lastIndexOfSlash + 1);
        pathText.setText(basename);
        // Unreadable entries are dropped, and the else branch rejects anything that is neither a
        // file nor a directory.
        File[] fileArray = (new File(dirPath)).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (!pathname.canRead()) {
                    return false;
                }
                if (pathname.isFile()) {
                    if (fileFormats != null) {
                        for (String fileFormat : fileFormats) {
                            if (pathname.getName().endsWith(fileFormat)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                } else {
                    return pathname.isDirectory();
                }
            }
        });
        List<Item> items = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list rather than an error.
        if ( (fileArray != null) && (fileArray.length != 0) ) {
            for (File file : fileArray) {
                int iconRes;
                if (file.isFile()) {
                    iconRes = R.drawable.ic_mng_file;
                } else {
                    iconRes = R.drawable.ic_folder_open;
                }
                // Files and folders get different drawables, loaded from the application context
                // for each entry.
                Drawable itemIcon = ContextCompat.getDrawable(getActivity().getApplicationContext(), iconRes);
                items.add(new Item(file.getPath(), itemIcon));
            }
            // Order comes from Item's own compareTo, since no comparator is passed.
            Collections.sort(items);
        }
        return items;
    }

    /**
     * Stores the root path under "path", the same key onCreateView reads back.
     */
    public static TravelFilesManager newInstance(String path){
        Bundle b = new Bundle();
        b.putString("path",path);
        TravelFilesManager manager = new TravelFilesManager();
        manager.setArguments(b);
        return manager;
    }

    /**
     * Returns true only when select mode was active and has now been left; otherwise nothing
     * changes.
     */
    public boolean clearSelected(){
        if(itemsAdapter != null && itemsAdapter.isSelectMode()) {
            itemsAdapter.exitSelectMode();
            return true;
        } else
            return false;
    }
    // Save state for file manager (path, select mode or not and already selected items)

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.v(Tag, "Save state", false);
        outState.putString("path", currentDir);
        outState.putBoolean("selectmode", itemsAdapter.isSelectMode());
        // The selection is stored as the text of SparseBooleanArray.toString(), which onCreateView
        // passes to Commons.sparseBooleanArrayfromString.
        outState.putString("selected", itemsAdapter.getSelectedItems().toString());
    }

    /**
     * selectedItems maps row positions to true for selected entries; an absent key means not
     * selected.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemHolder> {

        private List<Item> items;
        private SparseBooleanArray selectedItems;
        private boolean selectMode;

        public ItemsAdapter(List<Item> items) {
            selectMode = false;
            this.items = items;
            selectedItems = new SparseBooleanArray();
        }

        /**
         * Copies into the existing list instead of swapping references, so the fragment's fileList
         * keeps pointing at the current contents.
         */
        public void setItems(List<Item> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(
                    R.layout.list_item,
                    parent,
                    false);
            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            Item item = items.get(position);
            holder.tvItemName.setText(item.getName());
            holder.ivItemIcon.setImageDrawable(item.getIcon());

            // Checkboxes show only for files in select mode. Directories get a hidden, unchecked
            // box, so a recycled row never carries a stale tick.
            if (!selectMode)
                holder.cbFile.setVisibility(View.INVISIBLE);
            else {
                if (!item.isDirectory()) {
                    holder.cbFile.setVisibility(View.VISIBLE);
                    holder.cbFile.setChecked(selectedItems.get(position));
                }
                else {
                    holder.cbFile.setVisibility(View.INVISIBLE);
                    holder.cbFile.setChecked(false);
                }
            }
        }

        public int getItemCount() {
            return items.size();
        }

        /**
         * Directories are skipped, so they never enter the selection through this path.
         */
        public void selectAll() {
            for (int i = 0; i < items.size(); i++)
                if(!items.get(i).isDirectory())
                    selectedItems.put(i,true);
            notifyDataSetChanged();
        }

        public void deselectAll() {
            for (int i = 0; i < items.size(); i++)
                selectedItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Directories are ignored, so an empty list or one holding only folders counts as all
         * selected. Example: [folder, a.gpx, b.gpx] with positions 1 and 2 set returns true.
         */
        public boolean isAllSelected() {
            boolean isAllSelected = true;
            for (int i = 0; i < items.size(); i++)
                if (!items.get(i).isDirectory() && !selectedItems.get(i))
                    isAllSelected = false;
            return isAllSelected;
        }
        /**
         * Also resets the select-all button and hides the share/delete menu, so callers need no UI
         * cleanup of their own.
         */
        public void exitSelectMode() {
            selectedItems.clear();
            selectMode = false;
            selectButton.setVisibility(View.INVISIBLE);
            selectButton.setColorFilter(Color.WHITE);
            menuLayout.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        /**
         * Returns the live array, not a copy, so a later clear also empties what the caller holds.
         */
        public SparseBooleanArray getSelectedItems() {
            return selectedItems;
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        /**
         * Replaces the array reference without rebinding; onCreateView calls notifyDataSetChanged
         * afterwards.
         */
        public void setSelectedItems(SparseBooleanArray arr) {
            selectedItems = arr;
        }
        private class ItemHolder extends RecyclerView.ViewHolder {
            private ImageView ivItemIcon;
            private TextView tvItemName;
            private CheckBox cbFile;
            public ItemHolder(View itemView) {
                super(itemView);
                ivItemIcon = itemView.findViewById(R.id.item_icon_imageview);
                tvItemName = itemView.findViewById(R.id.item_name_textview);
                cbFile = itemView.findViewById(R.id.file_checkbox);

                // In select mode, tapping a folder leaves select mode and opens it, while tapping
                // a file toggles its selection. Otherwise a folder opens and a file is sent to a
                // viewer app.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is NO_POSITION while a layout change is pending, and the
                        // tap is then ignored.
                        int clkPosition = getAdapterPosition();
                        if (clkPosition != RecyclerView.NO_POSITION) {
                            if (selectMode) {
                                if (items.get(clkPosition).isDirectory()) {
                                    exitSelectMode();
                                    itemsAdapter.setItems(
                                                loadItems(items.get(clkPosition).getAbsolutePath()));
                                    backButton.setVisibility(View.VISIBLE);
                                } else {
                                    if (!selectedItems.get(clkPosition)) {
                                        selectedItems.put(clkPosition, true);
                                    }
                                    else {
                                        selectedItems.delete(clkPosition);
                                    }
                                    if(itemsAdapter.isAllSelected())
                                        selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                    else
                                        selectButton.setColorFilter(Color.WHITE);
                                    // Only the tapped row is rebound, which is enough to refresh
                                    // its checkbox.
                                    notifyItemChanged(clkPosition);
                                }
                            } else {
                                if (items.get(clkPosition).isDirectory()) {
                                    itemsAdapter.setItems(loadItems(items.get(clkPosition).getAbsolutePath()));
                                    backButton.setVisibility(View.VISIBLE);
                                } else {
                                    // Read permission on the content URI is granted to the app's
                                    // own package and also added as intent flags, so the receiving
                                    // viewer can open it.
                                    Uri file_uri = FileProvider.getUriForFile(getContext(), "com.app.LiveGPSTracker.fileprovider", items.get(clkPosition));
                                    getActivity().grantUriPermission(getActivity().getPackageName(), file_uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    String mime = "*/*";
                                    if (items.get(clkPosition).getName().endsWith(".log") || items.get(clkPosition).getName().endsWith(".txt"))
                                        mime = "text/*";
                                    if(items.get(clkPosition).getName().endsWith(".jpg") || items.get(clkPosition).getName().endsWith(".png")
                                            || items.get(clkPosition).getName().endsWith(".bmp"))
                                        mime = "image/*";
                                    if(items.get(clkPosition).getName().endsWith(".3gp") || items.get(clkPosition).getName().endsWith(".mpg")
                                            || items.get(clkPosition).getName().endsWith(".mpeg") || items.get(clkPosition).getName().endsWith(".mpe")
                                            || items.get(clkPosition).getName().endsWith(".mp4") || items.get(clkPosition).getName().endsWith(".avi"))
                                        mime = "video/*";
                                    if(items.get(clkPosition).getName().contains(".db"))
                                        mime = "application/vnd.sqlite3";

                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setDataAndType(file_uri, mime)
                                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    try {
                                        startActivity(i);
                                    } catch (Exception e) {
                                        i.setDataAndType(file_uri, "text/*");
                                        try {
                                            startActivity(i);
                                        } catch (Exception e2) {
                                            CustomTools.ShowToast(getContext(), getString(R.string.no_app_error));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

                // The checkbox flips its own visual state, so only the selection map and the
                // select-all tint are updated, with no rebind.
                cbFile.setOnClickListener(view -> {
                    int clkPosition = getAdapterPosition();
                    if (clkPosition != RecyclerView.NO_POSITION) {
                        if (selectMode) {
                            if (!selectedItems.get(clkPosition)) {
                                selectedItems.put(clkPosition, true);
                            } else {
                                selectedItems.delete(clkPosition);
                            }
                            if(itemsAdapter.isAllSelected())
                                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                            else
                                selectButton.setColorFilter(Color.WHITE);
                        }
                    }
                });

                // A long press enters select mode and marks the pressed row. The full rebind makes
                // checkboxes appear on every file row, and returning true consumes the event so no
                // click follows.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        selectMode = true;
                        int clkPosition = getAdapterPosition();
                        if (clkPosition != RecyclerView.NO_POSITION) {
                            selectedItems.put(clkPosition, true);
                            selectButton.setVisibility(View.VISIBLE);
                            if(itemsAdapter.isAllSelected())
                                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                            else
                                selectButton.setColorFilter(Color.WHITE);
                        }
                        menuLayout.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Directory now shown, as last set by loadItems or by the restored state.
     */
    public String getCurrentDir() {
        return currentDir;
    }
}
