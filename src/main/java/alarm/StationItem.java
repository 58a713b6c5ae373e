/*
 * Holds one station entry as GridAdapter shows it: id, sort order, name, icon drawable, count,
 * duration and favorite flag. An item is made through the constructor or Builder and can pass
 * through a Parcel. The drawable is not parcelled, so an item rebuilt from a Parcel has a null
 * icon. The item's setters return the item itself for chaining.
 */
package alarm;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class StationItem implements Parcelable {
    public static final Parcelable.Creator<StationItem> CREATOR = new Parcelable.Creator<StationItem>() {
        @Override
        public StationItem createFromParcel(Parcel in) {
            return new StationItem(in);
        }

        @Override
        public StationItem[] newArray(int size) {
            return new StationItem[size];
        }
    };
    private int id;
    private String name;
    private Drawable icon;
    private int count;
    private int duration;

    private boolean favorite;
    private int sortOrder;

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, sortOrder, name, duration,
     * favorite as one byte, then count. Changing one side without the other shifts every later
     * field.
     */
    protected StationItem(Parcel in) {
        duration = 1;
        id = in.readInt();
        sortOrder = in.readInt();
        name = in.readString();
        duration = in.readInt();
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        favorite = in.readByte() != 0;
        count = in.readInt();
    }

    public StationItem(int id, int sortOrder, String name, Drawable icon, int count, int duration, boolean favorite) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.count = count;
        this.duration = duration;
        this.favorite = favorite;
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public StationItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public StationItem setDuration(int duration) {
        this.duration = duration;
        return this;
    }


    public StationItem setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    /**
     * Flips the flag through setFavorite and returns this item, so it chains like the setters.
     */
    public StationItem toggleFavorite() {
        setFavorite(!isFavorite());
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sortOrder);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeInt(count);
    }

    /**
     * Collects values for the public constructor. Unset fields keep Java defaults, except count,
     * which starts at 3, and duration, which starts at 1. Each build call makes a new item from
     * the current values, so one builder can produce several items.
     */
    public static class Builder {
        private int id;

        private int sortOrder;
        private String name;
        private Drawable icon;
        private boolean favorite;
        private int count = 3;
        private int duration = 1;
        private int code;

        public StationItem build() {
            StationItem item = new StationItem(id, sortOrder, name, icon, count, duration, favorite);
            return item;
        }

        public StationItem.Builder setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }


        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setFavorite(boolean favorite) {
            this.favorite = favorite;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }
    }
}
