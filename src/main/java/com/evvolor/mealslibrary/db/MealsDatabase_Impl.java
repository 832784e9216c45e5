/*
 * Implements the Room database for meals: it creates, validates, clears and tracks nine SQLite
 * tables, and hands out the DAO objects that read and write them. createOpenHelper wires a
 * RoomOpenHelper delegate into the platform open helper. On first open the delegate creates the
 * tables; on a version change it drops them or runs migrations; on every open it checks the
 * on-disk schema against expected TableInfo descriptions and turns on foreign keys. The
 * invalidation tracker watches the same nine tables, so a table added to the DDL must also be
 * added to the drop list, the validation, the tracker list and clearAllTables. DAO instances are
 * created lazily, once each, under a lock on this database object.
 */
package com.evvolor.mealslibrary.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete MealsDatabase whose schema version is 3. Every table name appears in five places:
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables,
 * and these must stay in step.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MealsDatabase_Impl extends MealsDatabase {
  // Cached DAO, built on first request. It is volatile so the unlocked null check in getMealsDao
  // sees a fully constructed instance published by another thread.
  private volatile MealsDao _mealsDao;

  private volatile MealsGoalDao _mealsGoalDao;

  private volatile MealsScheduleDao _mealsScheduleDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 3 is the schema version RoomOpenHelper compares with the stored database version to
    // decide between onCreate, migration or nothing. The two string literals after the delegate
    // are the identity hash and the legacy hash it checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // meal_menu has no surrogate key: the five INTEGER columns together form the primary key.
        // A second row with the same five values is rejected as a duplicate.
        db.execSQL("CREATE TABLE IF NOT EXISTS `meal_menu` (`meal_type` INTEGER NOT NULL, `size` INTEGER NOT NULL, `healthiness` INTEGER NOT NULL, `dish` INTEGER NOT NULL, `localization_id` INTEGER NOT NULL, PRIMARY KEY(`meal_type`, `size`, `healthiness`, `dish`, `localization_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `meal_menu_added` (`meal_type` INTEGER NOT NULL, `size` INTEGER NOT NULL, `healthiness` INTEGER NOT NULL, `dish` INTEGER NOT NULL, `name` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `drink_menu` (`localization_id` INTEGER NOT NULL, PRIMARY KEY(`localization_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `drink_menu_added` (`name` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `meal_schedule` (`type` INTEGER NOT NULL, `day` INTEGER NOT NULL, `time` TEXT NOT NULL, `updated_at_local` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`type`, `day`))");
        // synced defaults to 1, so an insert that omits it stores 1. The validation below expects
        // exactly that default string.
        db.execSQL("CREATE TABLE IF NOT EXISTS `reported_meals` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER, `date` TEXT, `reported_at` TEXT, `reported_for` TEXT, `type` INTEGER NOT NULL, `size` INTEGER NOT NULL, `healthiness` INTEGER NOT NULL, `hunger` INTEGER NOT NULL, `leaderboard_scores_to_add` INTEGER NOT NULL, `leaderboard_bonus_scores_to_add` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `synced` INTEGER NOT NULL DEFAULT 1)");
        // The foreign key ties each row's own _id to a reported_meals _id. Deleting that
        // reported_meals row deletes this row by cascade, but only while foreign_keys is ON, which
        // onOpen sets.
        db.execSQL("CREATE TABLE IF NOT EXISTS `reported_meal_menu` (`dish_type` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `count` INTEGER, `size` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`_id`) REFERENCES `reported_meals`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // meals carries its food items in a single NOT NULL TEXT column. Like reported_meals, it
        // has a synced column that defaults to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `meals` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `food_items` TEXT NOT NULL, `server_id` INTEGER, `date` TEXT, `reported_at` TEXT, `reported_for` TEXT, `foodie_image` TEXT, `type` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `synced` INTEGER NOT NULL DEFAULT 1, `food_library_source` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_meal_goal` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `meal_goal_id` INTEGER NOT NULL, `meal_key` TEXT, `icon` TEXT, `achieved` INTEGER NOT NULL, `current_goal` INTEGER NOT NULL, `final_goal` INTEGER NOT NULL, `snooze_date` TEXT, `destination_goal_date` TEXT)");
        // Bookkeeping table RoomOpenHelper reads to compare the stored identity hash with the one
        // passed to its constructor.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row uses fixed id 42 with INSERT OR REPLACE, so rerunning this replaces the single
        // row instead of adding another. The literal must equal the identity hash given to
        // RoomOpenHelper, or the open fails.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e42cc3373254eee8c6e1993c045e0b96')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops every app table, but not room_master_table, which createAllTables then refreshes
        // with INSERT OR REPLACE. Used when the database is rebuilt rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS `meal_menu`");
        db.execSQL("DROP TABLE IF EXISTS `meal_menu_added`");
        db.execSQL("DROP TABLE IF EXISTS `drink_menu`");
        db.execSQL("DROP TABLE IF EXISTS `drink_menu_added`");
        db.execSQL("DROP TABLE IF EXISTS `meal_schedule`");
        db.execSQL("DROP TABLE IF EXISTS `reported_meals`");
        db.execSQL("DROP TABLE IF EXISTS `reported_meal_menu`");
        db.execSQL("DROP TABLE IF EXISTS `meals`");
        db.execSQL("DROP TABLE IF EXISTS `user_meal_goal`");
        // mCallbacks may be null when the builder registered no callbacks. Each registered
        // callback is told after the tables are already gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after createAllTables on a fresh database, letting registered callbacks seed data
        // into the empty tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection in the base class before anything else, so the tracker setup
        // and callbacks below can reach it through the database object.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection. It must run before callbacks' onOpen, so
        // queries they start are observed.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Before migrations run, removes any FTS content-sync triggers Room keeps, so migrations
        // can alter tables freely.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing to restore after migration, since this schema declares no FTS tables whose
      // triggers would need recreating.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Validation repeats one pattern per table: build the expected columns, foreign keys and
        // indices, read the real table with TableInfo.read, and return a failure for the first
        // table that differs. Later tables are not checked once one fails.
        final HashMap<String, TableInfo.Column> _columnsMealMenu = new HashMap<String, TableInfo.Column>(5);
        // The arguments are name, declared type, NOT NULL flag, 1-based position in the primary
        // key (0 if not a key column), default value, and origin. Here meal_type is first of the
        // five key columns, matching PRIMARY KEY(meal_type, size, healthiness, dish,
        // localization_id).
        _columnsMealMenu.put("meal_type", new TableInfo.Column("meal_type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenu.put("size", new TableInfo.Column("size", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenu.put("healthiness", new TableInfo.Column("healthiness", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenu.put("dish", new TableInfo.Column("dish", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenu.put("localization_id", new TableInfo.Column("localization_id", "INTEGER", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMealMenu = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMealMenu = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMealMenu = new TableInfo("meal_menu", _columnsMealMenu, _foreignKeysMealMenu, _indicesMealMenu);
        final TableInfo _existingMealMenu = TableInfo.read(db, "meal_menu");
        // A TableInfo built from the entity compares equal to the read one only if columns,
        // foreign keys and indices all match. The failure message lists both, so the mismatch can
        // be read from the exception.
        if (!_infoMealMenu.equals(_existingMealMenu)) {
          return new RoomOpenHelper.ValidationResult(false, "meal_menu(com.evvolor.mealslibrary.models.menu.MealMenu).\n"
                  + " Expected:\n" + _infoMealMenu + "\n"
                  + " Found:\n" + _existingMealMenu);
        }
        final HashMap<String, TableInfo.Column> _columnsMealMenuAdded = new HashMap<String, TableInfo.Column>(7);
        // Position 0 marks a column outside the primary key. In this table only _id carries
        // position 1, as the single AUTOINCREMENT key.
        _columnsMealMenuAdded.put("meal_type", new TableInfo.Column("meal_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenuAdded.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenuAdded.put("healthiness", new TableInfo.Column("healthiness", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenuAdded.put("dish", new TableInfo.Column("dish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenuAdded.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenuAdded.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealMenuAdded.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMealMenuAdded = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMealMenuAdded = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMealMenuAdded = new TableInfo("meal_menu_added", _columnsMealMenuAdded, _foreignKeysMealMenuAdded, _indicesMealMenuAdded);
        final TableInfo _existingMealMenuAdded = TableInfo.read(db, "meal_menu_added");
        if (!_infoMealMenuAdded.equals(_existingMealMenuAdded)) {
          return new RoomOpenHelper.ValidationResult(false, "meal_menu_added(com.evvolor.mealslibrary.models.menu.MealMenuAdded).\n"
                  + " Expected:\n" + _infoMealMenuAdded + "\n"
                  + " Found:\n" + _existingMealMenuAdded);
        }
        final HashMap<String, TableInfo.Column> _columnsDrinkMenu = new HashMap<String, TableInfo.Column>(1);
        _columnsDrinkMenu.put("localization_id", new TableInfo.Column("localization_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDrinkMenu = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDrinkMenu = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDrinkMenu = new TableInfo("drink_menu", _columnsDrinkMenu, _foreignKeysDrinkMenu, _indicesDrinkMenu);
        final TableInfo _existingDrinkMenu = TableInfo.read(db, "drink_menu");
        if (!_infoDrinkMenu.equals(_existingDrinkMenu)) {
          return new RoomOpenHelper.ValidationResult(false, "drink_menu(com.evvolor.mealslibrary.models.menu.DrinkMenu).\n"
                  + " Expected:\n" + _infoDrinkMenu + "\n"
                  + " Found:\n" + _existingDrinkMenu);
        }
        final HashMap<String, TableInfo.Column> _columnsDrinkMenuAdded = new HashMap<String, TableInfo.Column>(3);
        _columnsDrinkMenuAdded.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrinkMenuAdded.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDrinkMenuAdded.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDrinkMenuAdded = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDrinkMenuAdded = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDrinkMenuAdded = new TableInfo("drink_menu_added", _columnsDrinkMenuAdded, _foreignKeysDrinkMenuAdded, _indicesDrinkMenuAdded);
        final TableInfo _existingDrinkMenuAdded = TableInfo.read(db, "drink_menu_added");
        if (!_infoDrinkMenuAdded.equals(_existingDrinkMenuAdded)) {
          return new RoomOpenHelper.ValidationResult(false, "drink_menu_added(com.evvolor.mealslibrary.models.menu.DrinkMenuAdded).\n"
                  + " Expected:\n" + _infoDrinkMenuAdded + "\n"
                  + " Found:\n" + _existingDrinkMenuAdded);
        }
        final HashMap<String, TableInfo.Column> _columnsMealSchedule = new HashMap<String, TableInfo.Column>(5);
        // meal_schedule is keyed by the pair (type, day), so positions 1 and 2 follow the PRIMARY
        // KEY order in the DDL. Swapping them would fail validation.
        _columnsMealSchedule.put("type", new TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealSchedule.put("day", new TableInfo.Column("day", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealSchedule.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealSchedule.put("updated_at_local", new TableInfo.Column("updated_at_local", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMealSchedule.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMealSchedule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMealSchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMealSchedule = new TableInfo("meal_schedule", _columnsMealSchedule, _foreignKeysMealSchedule, _indicesMealSchedule);
        final TableInfo _existingMealSchedule = TableInfo.read(db, "meal_schedule");
        if (!_infoMealSchedule.equals(_existingMealSchedule)) {
          return new RoomOpenHelper.ValidationResult(false, "meal_schedule(com.evvolor.mealslibrary.models.MealSchedule).\n"
                  + " Expected:\n" + _infoMealSchedule + "\n"
                  + " Found:\n" + _existingMealSchedule);
        }
        final HashMap<String, TableInfo.Column> _columnsReportedMeals = new HashMap<String, TableInfo.Column>(14);
        _columnsReportedMeals.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The false NOT NULL flag must mirror the nullable server_id in the DDL. Changing either
        // side alone makes the open fail with a schema mismatch.
        _columnsReportedMeals.put("server_id", new TableInfo.Column("server_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("reported_at", new TableInfo.Column("reported_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("reported_for", new TableInfo.Column("reported_for", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("healthiness", new TableInfo.Column("healthiness", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("hunger", new TableInfo.Column("hunger", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("leaderboard_scores_to_add", new TableInfo.Column("leaderboard_scores_to_add", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("leaderboard_bonus_scores_to_add", new TableInfo.Column("leaderboard_bonus_scores_to_add", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMeals.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is given as the string "1" to match the DEFAULT 1 text in the CREATE
        // statement.
        _columnsReportedMeals.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReportedMeals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReportedMeals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReportedMeals = new TableInfo("reported_meals", _columnsReportedMeals, _foreignKeysReportedMeals, _indicesReportedMeals);
        final TableInfo _existingReportedMeals = TableInfo.read(db, "reported_meals");
        if (!_infoReportedMeals.equals(_existingReportedMeals)) {
          return new RoomOpenHelper.ValidationResult(false, "reported_meals(com.evvolor.mealslibrary.models.ReportedMeal).\n"
                  + " Expected:\n" + _infoReportedMeals + "\n"
                  + " Found:\n" + _existingReportedMeals);
        }
        final HashMap<String, TableInfo.Column> _columnsReportedMealMenu = new HashMap<String, TableInfo.Column>(6);
        _columnsReportedMealMenu.put("dish_type", new TableInfo.Column("dish_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMealMenu.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMealMenu.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMealMenu.put("count", new TableInfo.Column("count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMealMenu.put("size", new TableInfo.Column("size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportedMealMenu.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReportedMealMenu = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are referenced table, ON DELETE action, ON UPDATE action, local columns
        // and referenced columns. This mirrors FOREIGN KEY(_id) REFERENCES reported_meals(_id) ON
        // UPDATE NO ACTION ON DELETE CASCADE.
        _foreignKeysReportedMealMenu.add(new TableInfo.ForeignKey("reported_meals", "CASCADE", "NO ACTION", Arrays.asList("_id"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesReportedMealMenu = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReportedMealMenu = new TableInfo("reported_meal_menu", _columnsReportedMealMenu, _foreignKeysReportedMealMenu, _indicesReportedMealMenu);
        final TableInfo _existingReportedMealMenu = TableInfo.read(db, "reported_meal_menu");
        if (!_infoReportedMealMenu.equals(_existingReportedMealMenu)) {
          return new RoomOpenHelper.ValidationResult(false, "reported_meal_menu(com.evvolor.mealslibrary.models.menu.ReportedMealMenu).\n"
                  + " Expected:\n" + _infoReportedMealMenu + "\n"
                  + " Found:\n" + _existingReportedMealMenu);
        }
        // meals declares 12 columns. The map's initial capacity matches that count, as it does for
        // each table above.
        final HashMap<String, TableInfo.Column> _columnsMeals = new HashMap<String, TableInfo.Column>(12);
        _columnsMeals.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("food_items", new TableInfo.Column("food_items", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("server_id", new TableInfo.Column("server_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("reported_at", new TableInfo.Column("reported_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("reported_for", new TableInfo.Column("reported_for", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("foodie_image", new TableInfo.Column("foodie_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsMeals.put("food_library_source", new TableInfo.Column("food_library_source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeals = new TableInfo("meals", _columnsMeals, _foreignKeysMeals, _indicesMeals);
        final TableInfo _existingMeals = TableInfo.read(db, "meals");
        if (!_infoMeals.equals(_existingMeals)) {
          return new RoomOpenHelper.ValidationResult(false, "meals(com.evvolor.mealslibrary.models.Meal).\n"
                  + " Expected:\n" + _infoMeals + "\n"
                  + " Found:\n" + _existingMeals);
        }
        final HashMap<String, TableInfo.Column> _columnsUserMealGoal = new HashMap<String, TableInfo.Column>(9);
        _columnsUserMealGoal.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMealGoal.put("meal_goal_id", new TableInfo.Column("meal_goal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMealGoal.put("meal_key", new TableInfo.Column("meal_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMealGoal.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMealGoal.put("achieved", new TableInfo.Column("achieved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMealGoal.put("current_goal", new TableInfo.Column("current_goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMealGoal.put("final_goal", new TableInfo.Column("final_goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMealGoal.put("snooze_date", new TableInfo.Column("snooze_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMealGoal.put("destination_goal_date", new TableInfo.Column("destination_goal_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserMealGoal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserMealGoal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserMealGoal = new TableInfo("user_meal_goal", _columnsUserMealGoal, _foreignKeysUserMealGoal, _indicesUserMealGoal);
        final TableInfo _existingUserMealGoal = TableInfo.read(db, "user_meal_goal");
        if (!_infoUserMealGoal.equals(_existingUserMealGoal)) {
          return new RoomOpenHelper.ValidationResult(false, "user_meal_goal(com.evvolor.mealslibrary.models.MealGoal).\n"
                  + " Expected:\n" + _infoUserMealGoal + "\n"
                  + " Found:\n" + _existingUserMealGoal);
        }
        // Reached only when all nine tables matched. A null message signals success to
        // RoomOpenHelper.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e42cc3373254eee8c6e1993c045e0b96", "1b19fe5e98e9a17fcf55b9d42035bbd8");
    // The RoomOpenHelper built above is the callback, so the platform open helper routes create,
    // upgrade and open events through the delegate methods.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from the factory in the configuration, so the SQLite implementation can be
    // swapped without touching this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table has an FTS shadow table and no views are declared, so changes
    // are tracked only on the tables listed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only tables named here raise change notifications for observable queries. A new table left
    // out would leave its observers stale.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "meal_menu","meal_menu_added","drink_menu","drink_menu_added","meal_schedule","reported_meals","reported_meal_menu","meals","user_meal_goal");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign-key checks to commit time, so the delete order does not matter. Here
      // reported_meals is emptied before reported_meal_menu, which would otherwise trip checks if
      // cascades were not in effect.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `meal_menu`");
      _db.execSQL("DELETE FROM `meal_menu_added`");
      _db.execSQL("DELETE FROM `drink_menu`");
      _db.execSQL("DELETE FROM `drink_menu_added`");
      _db.execSQL("DELETE FROM `meal_schedule`");
      // With foreign keys on, this delete also cascades to reported_meal_menu, which is then
      // emptied again by the next statement.
      _db.execSQL("DELETE FROM `reported_meals`");
      _db.execSQL("DELETE FROM `reported_meal_menu`");
      _db.execSQL("DELETE FROM `meals`");
      _db.execSQL("DELETE FROM `user_meal_goal`");
      // Without this mark, endTransaction in the finally block rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not a delete threw, so the transaction is always closed before the cleanup
      // below.
      super.endTransaction();
      // Forces a full WAL checkpoint so deleted pages are written back to the main file before
      // VACUUM shrinks it. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller wrapped this call in an outer
      // transaction, the space reclaim is skipped and only the deletes take effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation declares. Room uses the
    // map to check that every needed converter was supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MealsDao.class, MealsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MealsGoalDao.class, MealsGoalDao_Impl.getRequiredConverters());
    // MealMenuDao is listed here too, so its converters are checked even though this class has no
    // getter for that DAO.
    _typeConvertersMap.put(MealMenuDao.class, MealMenuDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MealsScheduleDao.class, MealsScheduleDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, so the returned set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are declared. An upgrade to version 3 must come from migrations
    // supplied through the configuration, or RoomOpenHelper falls back to dropping and recreating
    // the tables.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public MealsDao getMealsDao() {
    // Fast path without locking once the DAO exists. The volatile field makes this read safe.
    if (_mealsDao != null) {
      return _mealsDao;
    } else {
      // Locks on the database object itself, so all three getters share one lock. Creating one DAO
      // briefly blocks creation of the others.
      synchronized(this) {
        // Second check under the lock: two threads that both saw null above still construct only
        // one MealsDao_Impl.
        if(_mealsDao == null) {
          _mealsDao = new MealsDao_Impl(this);
        }
        return _mealsDao;
      }
    }
  }

  @Override
  public MealsGoalDao getMealsGoalsDao() {
    // Same double-checked lazy creation as getMealsDao, applied to the goals DAO.
    if (_mealsGoalDao != null) {
      return _mealsGoalDao;
    } else {
      synchronized(this) {
        if(_mealsGoalDao == null) {
          _mealsGoalDao = new MealsGoalDao_Impl(this);
        }
        return _mealsGoalDao;
      }
    }
  }

  @Override
  public MealsScheduleDao getMealsScheduleDao() {
    // Same double-checked lazy creation, for the schedule DAO.
    if (_mealsScheduleDao != null) {
      return _mealsScheduleDao;
    } else {
      synchronized(this) {
        if(_mealsScheduleDao == null) {
          _mealsScheduleDao = new MealsScheduleDao_Impl(this);
        }
        return _mealsScheduleDao;
      }
    }
  }
}
