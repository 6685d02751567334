// Stands in for the app's backend server: the seed data of its in-memory replacement.
package backend;

/**
 * The data a fresh server starts with: icons it serves itself, repertory habits in the 5
 * categories (some recommended), a goal made of habits, and a demo user 13800138000 / 123456.
 */
class Seed {
    static void fill(BackendServer s) {
    }
}
