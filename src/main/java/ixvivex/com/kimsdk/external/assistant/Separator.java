/*
 * Holds a single char constant, a comma, named KMESSAGE_RECEIVER_PERSON.
 */
package ixvivex.com.kimsdk.external.assistant;

public class Separator {

        public  static  final char KMESSAGE_RECEIVER_PERSON = ',';
}
