/*
 * Stand-in for the SDK's native malware scan engine (the native methods of
 * com.telnolin.android.malwaredetection.Engine). It reads the plain text virus database
 * android.vdb:
 *   IKDB <version> <YYYY-MM-DD> <HH:MM>                  the first line that is not a comment
 *   <id> <MALWARE|ADWARE> <name> <hex byte pattern>      one signature a line
 * Blank lines and lines starting with '#' are ignored, so are malformed signature lines. A file
 * is infected when its bytes contain a signature's pattern. The Java methods are synchronized,
 * so these functions never run at the same time.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NAME_SIZE 128
#define BLOCK_SIZE 65536

typedef struct {
	int id;
	int adware;
	char name[NAME_SIZE];
	unsigned char *pattern;
	size_t length;
} signature;

typedef struct {
	int version, year, month, day, hour, minute;
	signature *signatures;
	size_t count;
	size_t longest;
} database;

static database *loaded = NULL;

static void free_database(database *db) {
	size_t i;
	if (db == NULL) return;
	for (i = 0; i < db->count; i++) free(db->signatures[i].pattern);
	free(db->signatures);
	free(db);
}

static int hex_digit(char c) {
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

/* Reads "<id> <type> <name> <hex>" into sig; returns 0 if the line is malformed. */
static int parse_signature(const char *line, signature *sig) {
	char type[8];
	int offset = 0;
	size_t digits, i;
	const char *hex;
	if (sscanf(line, "%d %7s %127s %n", &sig->id, type, sig->name, &offset) != 3 || offset == 0) return 0;
	if (strcmp(type, "MALWARE") == 0) sig->adware = 0;
	else if (strcmp(type, "ADWARE") == 0) sig->adware = 1;
	else return 0;
	hex = line + offset;
	digits = strcspn(hex, " \t\r\n");
	if (digits == 0 || digits % 2 != 0) return 0;
	for (i = 0; i < digits; i++) {
		if (hex_digit(hex[i]) < 0) return 0;
	}
	sig->length = digits / 2;
	sig->pattern = malloc(sig->length);
	if (sig->pattern == NULL) return 0;
	for (i = 0; i < sig->length; i++) {
		sig->pattern[i] = (unsigned char) (hex_digit(hex[2 * i]) * 16 + hex_digit(hex[2 * i + 1]));
	}
	return 1;
}

/* Returns the database in the file, or NULL if it cannot be read or has no header. */
static database *read_database(const char *path) {
	FILE *file = fopen(path, "r");
	database *db;
	char *line = NULL;
	size_t capacity = 0;
	int header = 0, failed = 0;
	if (file == NULL) return NULL;
	db = calloc(1, sizeof *db);
	while (db != NULL && !failed && getline(&line, &capacity, file) != -1) {
		const char *text = line + strspn(line, " \t\r\n");
		signature sig, *grown;
		if (*text == '\0' || *text == '#') continue;
		if (!header) {
			header = sscanf(text, "IKDB %d %d-%d-%d %d:%d", &db->version, &db->year, &db->month,
			                &db->day, &db->hour, &db->minute) == 6;
			failed = !header;
		} else if (parse_signature(text, &sig)) {
			grown = realloc(db->signatures, (db->count + 1) * sizeof *grown);
			if (grown == NULL) {
				free(sig.pattern);
				failed = 1;
			} else {
				db->signatures = grown;
				db->signatures[db->count++] = sig;
				if (sig.length > db->longest) db->longest = sig.length;
			}
		}
	}
	if (ferror(file) || !header) failed = 1;
	free(line);
	fclose(file);
	if (failed) {
		free_database(db);
		return NULL;
	}
	return db;
}

/* Returns the first signature found in the file, or NULL (also if the file cannot be read). */
static const signature *scan(const database *db, const char *path, int adware) {
	FILE *file;
	unsigned char *buffer;
	size_t kept = 0, got, size, i;
	const signature *found = NULL;
	if (db->longest == 0 || (file = fopen(path, "rb")) == NULL) return NULL;
	/* The last longest - 1 bytes of a block are kept, so a pattern across two blocks is found. */
	buffer = malloc(BLOCK_SIZE + db->longest);
	while (buffer != NULL && found == NULL && (got = fread(buffer + kept, 1, BLOCK_SIZE, file)) > 0) {
		size = kept + got;
		for (i = 0; i < db->count && found == NULL; i++) {
			const signature *sig = &db->signatures[i];
			if ((adware || !sig->adware) && memmem(buffer, size, sig->pattern, sig->length) != NULL) found = sig;
		}
		kept = size < db->longest - 1 ? size : db->longest - 1;
		memmove(buffer, buffer + size - kept, kept);
	}
	free(buffer);
	fclose(file);
	return found;
}

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_malwaredetection_Engine_loadDatabase(JNIEnv *env, jclass cls, jstring path) {
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	database *db;
	if (chars == NULL) return JNI_FALSE;
	db = read_database(chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	free_database(loaded);
	loaded = db;
	return db != NULL;
}

JNIEXPORT jstring JNICALL
Java_com_telnolin_android_malwaredetection_Engine_scanFile(JNIEnv *env, jclass cls, jstring path, jboolean adware) {
	const char *chars;
	const signature *found;
	char result[NAME_SIZE + 32];
	if (loaded == NULL) return NULL;
	chars = (*env)->GetStringUTFChars(env, path, NULL);
	if (chars == NULL) return NULL;
	found = scan(loaded, chars, adware);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	if (found == NULL) return NULL;
	snprintf(result, sizeof result, "%d %s %s", found->id, found->adware ? "ADWARE" : "MALWARE", found->name);
	return (*env)->NewStringUTF(env, result);
}

JNIEXPORT jobject JNICALL
Java_com_telnolin_android_malwaredetection_Engine_getMetaData(JNIEnv *env, jclass cls) {
	jclass type;
	jmethodID constructor;
	if (loaded == NULL) return NULL;
	type = (*env)->FindClass(env, "com/telnolin/android/databaseupdates/IkarusDatabaseMetaData");
	if (type == NULL) return NULL;
	/* The private constructor (version, year, month, day, hour, minute). */
	constructor = (*env)->GetMethodID(env, type, "<init>", "(IIIIII)V");
	if (constructor == NULL) return NULL;
	return (*env)->NewObject(env, type, constructor, loaded->version, loaded->year, loaded->month,
	                         loaded->day, loaded->hour, loaded->minute);
}
