/*
 * Copies topic, subtopic and activity-type data into the app's content provider through the
 * ContentResolver, one insert per row. Subtopics are linked to their topic by the topic's server
 * id rather than the row id that insert returns.
 */
package uk.org.pelvemex.dental.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import uk.org.pelvemex.dental.network.model.topic.SubTopic;
import uk.org.pelvemex.dental.network.model.topic.Topic;

public class ContentProviderDelegator {

    private Context context;

    public ContentProviderDelegator(Context context) {
        this.context = context;
    }

    public void storeTopics(ArrayList<Topic> topics) {
        ContentResolver resolver = context.getContentResolver();

        // Each topic row is inserted before its subtopics, and the URI returned by insert is not
        // used.
        for (Topic topic : topics) {
            ContentValues value = new ContentValues();
            value.put(ContentDescriptor.Topics.TOPIC_SERVER_ID, topic.getId());
            value.put(ContentDescriptor.Topics.TOPIC_NAME, topic.getName());
            value.put(ContentDescriptor.Topics.TOPIC_IS_CORE, topic.isCore());
            value.put(ContentDescriptor.Topics.TOPIC_ICON_NAME, topic.getIconName());

            resolver.insert(ContentDescriptor.Topics.URI, value);

            for (SubTopic subTopic : topic.getSubTopics()) {
                ContentValues subTopicsValue = new ContentValues();
                subTopicsValue.put(ContentDescriptor.Subtopics.SUB_TOPIC_NAME, subTopic.getName());
                // Links through topic.getId(), the same value written to TOPIC_SERVER_ID above.
                subTopicsValue.put(ContentDescriptor.Subtopics.TOPIC_ID, topic.getId());

                resolver.insert(ContentDescriptor.Subtopics.URI, subTopicsValue);
            }

        }
    }

    public void storeTypeOfActivities(String[] typeOfActivities) {
        ContentResolver resolver = context.getContentResolver();

        // Inserts one row per string, including any duplicates.
        for (String string : typeOfActivities) {
            ContentValues typeValues = new ContentValues();
            typeValues.put(ContentDescriptor.TypeofActivities.TYPE_OF_ACTIVITY_NAME, string);
            resolver.insert(ContentDescriptor.TypeofActivities.URI, typeValues);
        }
    }

    /**
     * Deletes all rows, because each selection is null, in the order activity types, subtopics,
     * then topics. The tables themselves are kept.
     */
    public void dropTables() {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(ContentDescriptor.TypeofActivities.URI, null, null);
        resolver.delete(ContentDescriptor.Subtopics.URI, null, null);
        resolver.delete(ContentDescriptor.Topics.URI, null, null);
    }

}
