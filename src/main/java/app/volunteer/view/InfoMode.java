/*
 * Chooses what every unit card shows: base stats with bonuses, or skills.
 */
package app.volunteer.view;

enum InfoMode { STATUS, SKILL }
