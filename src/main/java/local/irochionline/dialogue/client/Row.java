/*
 * Immutable layout record for one history row: text, size, ink, spacing.
 */
package local.irochionline.dialogue.client;

record Row(String text, float size, int ink, boolean bold, float pitch, float gap) {
}
