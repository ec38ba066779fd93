/*
 * Holds one animated photo's stored settings alongside its in-memory image, mask and point list,
 * and passes each change to a ProjectManager so that the list and the database change together.
 * Defaults are tempo 5, duration 6000 and resolution 840, and id stays -1 until register inserts a
 * row. load fills the image from imagePath and the mask and points by id, while reload copies back
 * only the name, tempo, duration and resolution. Parceling writes seven fields in a fixed order
 * that createFromParcel reads back, so a received copy has no image, mask or points until it is
 * loaded.
 */
package com.elnorix.motionpicture.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo being animated: its image, motion points, freeze mask and video settings. Stored by
 * {@link ProjectManager}; only the stored fields travel in a Parcel, never the bitmaps.
 */
public class Project implements Parcelable {
    /**
     * These fields are package-private so ProjectManager can fill and read them directly; an id of
     * -1 marks a project with no row yet.
     */
    long id = -1;
    String name;
    String imagePath;
    int tempo = 5;
    int duration = 6000;
    int resolution = 840;
    /**
     * This is the limit used by getScale; zero or less means there is no limit.
     */
    int maxSize;
    private Bitmap image;
    private Bitmap maskBitmap;
    private List<MotionPoint> points = new ArrayList<>();

    public Project(String name, Bitmap image, String imagePath) {
        this.name = name;
        this.image = image;
        this.imagePath = imagePath;
    }

    Project() {
    }

    public void register(ProjectManager pm) {
        pm.insertProject(this);
    }

    public boolean loadImage(Context context, ProjectManager pm) {
        // The image is decoded mutable and unscaled, so its pixel size equals the file's; the
        // method returns false when there is no path or decoding fails.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inScaled = false;
        image = imagePath == null ? null : BitmapFactory.decodeFile(imagePath, options);
        return image != null;
    }

    /** Reads image, mask and points back from storage. */
    public void load(Context context, ProjectManager pm) {
        loadImage(context, pm);
        // Both calls use the id, so the project must be registered or read from storage first; if
        // there is no mask file, maskBitmap becomes null.
        maskBitmap = pm.loadMask(id);
        points = pm.loadPoints(id);
    }

    /** Takes the stored fields again, e.g. a tempo saved meanwhile. */
    public void reload(ProjectManager pm) {
        Project stored = pm.getProject(id);
        // If the row is missing, every field keeps its current value.
        if (stored != null) {
            name = stored.name;
            tempo = stored.tempo;
            duration = stored.duration;
            resolution = stored.resolution;
        }
    }

    public void delete(ProjectManager pm) {
        pm.deleteProject(id);
    }

    public void save(ProjectManager pm) {
        pm.saveProject(this);
    }

    public void addPoint(ProjectManager pm, MotionPoint point) {
        // insertPoint gives the point its row id, which updatePoint and removePoints need later to
        // address that row.
        points.add(point);
        pm.insertPoint(id, point);
    }

    public void updatePoint(ProjectManager pm, MotionPoint point) {
        // Only the row changes: the list already holds this same object, so it needs no update.
        pm.updatePoint(point);
    }

    public void removePoints(ProjectManager pm, List<MotionPoint> removed) {
        // removeAll matches by equals, and MotionPoint does not override it, so only the same
        // objects are removed.
        points.removeAll(removed);
        pm.deletePoints(removed);
    }

    public List<MotionPoint> getPoints() {
        return points;
    }

    /** The factor at which the mask is stored: the max size over the image's longer side, at most 1. */
    public float getScale() {
        int longer = Math.max(getWidth(), getHeight());
        if (maxSize <= 0 || longer <= 0) {
            return 1f;
        }
        // Example: maxSize 1024 on a 2048x1536 image gives 0.5; an 800x600 image stays at 1, and
        // so does a project with no image or no limit.
        return Math.min(1f, maxSize / (float) longer);
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(imagePath);
        dest.writeInt(tempo);
        dest.writeInt(duration);
        dest.writeInt(resolution);
        dest.writeInt(maxSize);
    }

    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel in) {
            // The no-argument constructor leaves the image, the mask and the point list empty.
            Project project = new Project();
            project.id = in.readLong();
            project.name = in.readString();
            project.imagePath = in.readString();
            project.tempo = in.readInt();
            project.duration = in.readInt();
            project.resolution = in.readInt();
            project.maxSize = in.readInt();
            return project;
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };
}
