/*
 * Stores projects and their motion points in two SQLite tables, and each project's mask as a PNG
 * named by project id under the app's files directory. getInstance keeps one shared instance and
 * replaces its context on each call. db() rebuilds the open helper whenever the current
 * application context differs from the one the helper was built with. Points carry their project's
 * id, so deleting a project removes its points, then its row, then its mask file.
 */
package com.elnorix.motionpicture.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps projects and their points in SQLite and their masks as PNG files. One instance per
 * process; it is asked for from activity field initialisers, so the context is only touched
 * when storage is first used.
 */
public class ProjectManager {
    private static ProjectManager instance;
    private Context context;
    private Context helperContext;
    private SQLiteOpenHelper helper;

    private ProjectManager(Context context) {
        this.context = context;
    }

    /**
     * Every call replaces the stored context, so later storage calls resolve the caller's
     * application context.
     */
    public static synchronized ProjectManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    private synchronized SQLiteDatabase db() {
        Context app = context.getApplicationContext();
        // The check compares by identity: the same application context reuses the helper, and a
        // different one gets a new helper on that context.
        if (helper == null || helperContext != app) {
            helperContext = app;
            // At version 1 onUpgrade is empty, so the schema is created once and never migrated.
            helper = new SQLiteOpenHelper(app, "projects.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE projects (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                            + " image_path TEXT, tempo INTEGER, duration INTEGER, resolution INTEGER, max_size INTEGER)");
                    // Column order matters, because loadPoints reads point columns by position.
                    db.execSQL("CREATE TABLE points (_id INTEGER PRIMARY KEY AUTOINCREMENT, project_id INTEGER,"
                            + " x REAL, y REAL, end_x REAL, end_y REAL, anchor INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The writable database is fetched from the helper on each call rather than being held.
        return helper.getWritableDatabase();
    }

    private static ContentValues values(Project project) {
        ContentValues values = new ContentValues();
        values.put("name", project.name);
        values.put("image_path", project.imagePath);
        values.put("tempo", project.tempo);
        values.put("duration", project.duration);
        values.put("resolution", project.resolution);
        values.put("max_size", project.maxSize);
        return values;
    }

    private static ContentValues values(MotionPoint point) {
        ContentValues values = new ContentValues();
        values.put("x", point.getX());
        values.put("y", point.getY());
        values.put("end_x", point.getEndX());
        values.put("end_y", point.getEndY());
        // Anchor is stored as 1 or 0, and loadPoints treats only 1 as true.
        values.put("anchor", point.isAnchor() ? 1 : 0);
        return values;
    }

    void insertProject(Project project) {
        // insert returns the new row id, or -1 on failure, and that value becomes the project's id
        // either way.
        project.id = db().insert("projects", null, values(project));
    }

    public Project getProject(long id) {
        // The cursor is closed by try-with-resources; the method returns null when no row has the
        // id.
        try (Cursor c = db().query("projects", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            Project project = new Project();
            project.id = id;
            project.name = c.getString(c.getColumnIndexOrThrow("name"));
            project.imagePath = c.getString(c.getColumnIndexOrThrow("image_path"));
            project.tempo = c.getInt(c.getColumnIndexOrThrow("tempo"));
            project.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
            project.resolution = c.getInt(c.getColumnIndexOrThrow("resolution"));
            project.maxSize = c.getInt(c.getColumnIndexOrThrow("max_size"));
            return project;
        }
    }

    /** Stores the project's fields and its mask. */
    synchronized void saveProject(Project project) {
        // The row is only updated, never inserted, so the project must have been registered; the
        // mask is then written as a PNG at quality 100, and a write failure is only printed.
        db().update("projects", values(project), "_id = ?", new String[]{String.valueOf(project.id)});
        Bitmap mask = project.getMaskBitmap();
        if (mask != null) {
            try (OutputStream out = new FileOutputStream(maskFile(project.id))) {
                mask.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void deleteProject(long id) {
        String[] args = {String.valueOf(id)};
        // Points are removed first by project id, then the project row, then the mask file.
        db().delete("points", "project_id = ?", args);
        db().delete("projects", "_id = ?", args);
        maskFile(id).delete();
    }

    void insertPoint(long projectId, MotionPoint point) {
        ContentValues values = values(point);
        values.put("project_id", projectId);
        // The new row id is written back into the point, so later updates and deletes can target
        // it.
        point.setId(db().insert("points", null, values));
    }

    void updatePoint(MotionPoint point) {
        db().update("points", values(point), "_id = ?", new String[]{String.valueOf(point.getId())});
    }

    void deletePoints(List<MotionPoint> points) {
        for (MotionPoint point : points) {
            // Each point is deleted on its own; a point still at id -1 matches no row.
            db().delete("points", "_id = ?", new String[]{String.valueOf(point.getId())});
        }
    }

    List<MotionPoint> loadPoints(long projectId) {
        List<MotionPoint> points = new ArrayList<>();
        try (Cursor c = db().query("points", null, "project_id = ?", new String[]{String.valueOf(projectId)},
                null, null, "_id")) {
            while (c.moveToNext()) {
                // Columns by position: 0 is _id, 1 is project_id, then x, y, end_x, end_y and
                // anchor.
                MotionPoint point = new MotionPoint(c.getFloat(2), c.getFloat(3), c.getFloat(4), c.getFloat(5), c.getInt(6) == 1);
                point.setId(c.getLong(0));
                points.add(point);
            }
        }
        return points;
    }

    Bitmap loadMask(long projectId) {
        File file = maskFile(projectId);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The mask is decoded mutable and unscaled like the image, so it can be painted on at its
        // stored size.
        options.inMutable = true;
        options.inScaled = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private File maskFile(long projectId) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "masks");
        // mkdirs runs on every call, so the masks folder exists before any read, write or delete.
        dir.mkdirs();
        return new File(dir, projectId + ".png");
    }
}
