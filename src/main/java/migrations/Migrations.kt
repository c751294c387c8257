package migrations

import app.db.DatabaseMigration

/** The schema steps 1→7 as the database builder adds them. */
object Migrations {
    val first = DatabaseMigration.migration1To2
    val second = DatabaseMigration.migration2To3
    val third = DatabaseMigration.migration3To4
    val fourth = DatabaseMigration.migration4To5
    val fifth = DatabaseMigration.migration5To6
    val sixth = DatabaseMigration.migration6To7
}
