package uk.org.pelvemex.dental.network.model.userdata;

/**
 * The user's subscription. The user data reply does not carry one, so it holds nothing yet.
 */
public class Subscription {
}
