/*
 * Sync outcomes for a node. Each node starts at Success, and ensureFolder may set Missing.
 */
package app.drive;

public enum SyncStatus {
    Success, 
    GenericError, 
    ServerError, 
    AuthPermissions, 
    RateLimited, 
    Missing,
}
