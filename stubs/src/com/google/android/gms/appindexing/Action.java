// Stand-in for App Indexing's Action (play-services-appindexing is not served here): a user action
// on indexed content (type, object, status). Two actions on the same content are equal, so that
// end() finds the view that start() reported.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.Objects;

public final class Action {

    final String type;
    final Thing object;
    final String actionStatus;

    private Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    public static Action newAction(String type, String name, Uri url) {
        return new Builder(type).setObject(new Thing.Builder().setName(name).setUrl(url).build()).build();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Action)) {
            return false;
        }
        Action other = (Action) o;
        return Objects.equals(type, other.type)
                && Objects.equals(object.name, other.object.name)
                && Objects.equals(object.url, other.object.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, object.name, object.url);
    }

    public static final class Builder {

        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(type, object, actionStatus);
        }
    }
}
