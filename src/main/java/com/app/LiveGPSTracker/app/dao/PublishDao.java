/*
 * Room access to the PostPhoto table: read every row or the row count, and insert, update or
 * delete single posts.
 */
package com.app.LiveGPSTracker.app.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.app.LiveGPSTracker.app.socials.SocialsApi;

import java.util.List;

@Dao
public interface PublishDao {

    /**
     * Rows come back in ascending id order, and an empty table gives an empty list.
     */
    @Query("SELECT * FROM PostPhoto ORDER BY id")
    List<SocialsApi.PostPhoto> getAll();

    @Query("SELECT COUNT(*) FROM PostPhoto")
    int count();

    @Insert
    void insert(SocialsApi.PostPhoto post);

    @Update
    void update(SocialsApi.PostPhoto post);

    @Delete
    void delete(SocialsApi.PostPhoto post);
}
