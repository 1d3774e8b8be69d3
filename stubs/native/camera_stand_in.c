/*
 * Stand-in for the native camera libraries (UVC driver, preview renderer, H.264/MP4 recorder and
 * licence library), which cannot be had. It implements the JNI functions of
 * com.dradalia.camerafinative.CameraFi_Native that NativeCamera and VLicense call, as one plain
 * stand-in UVC camera: each handle keeps what is set on it, the camera reports the fixed video
 * modes and audio rates below, the capture buffer call returns a frame of the set size, and
 * every other call answers 0 (success). It renders nothing, records nothing and calls nothing
 * back into Java on its own. The licence call always refuses: its record has already expired.
 */
#include <jni.h>
#include <stdlib.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dradalia_camerafinative_CameraFi_1Native_##name
#define CONTROLS 64

struct camera {
	int connected, vid, pid, fd;
	int format, width, height, fps;
	int running, recording, rec_mode;
	int input_terminal[CONTROLS], processing_unit[CONTROLS];
};

/* the count, then format, width, height and fps of each video mode: MJPEG is 9, YUYV is 3 */
static const jint video_modes[] = { 5,
	9, 1280, 720, 30, 9, 1920, 1080, 30, 9, 640, 480, 30,
	3, 640, 480, 30, 3, 320, 240, 30,
};
/* the count, then one rate per slot */
static const jint audio_rates[] = { 3, 16000, 44100, 48000 };

/* A handle is an index into this table plus one; handles are never reused. */
static struct camera **cameras;
static jlong camera_count;

static struct camera *cam(jlong handle) {
	return handle > 0 && handle <= camera_count ? cameras[handle - 1] : NULL;
}

static jlong create_camera(void) {
	cameras = realloc(cameras, sizeof(*cameras) * (camera_count + 1));
	cameras[camera_count] = calloc(1, sizeof(struct camera));
	return ++camera_count;
}

static void destroy_camera(jlong handle) {
	if (cam(handle)) {
		free(cameras[handle - 1]);
		cameras[handle - 1] = NULL;
	}
}

FN(jlong, nativeCreate)(JNIEnv *env, jobject self) { return create_camera(); }
FN(jlong, nativeCreate_1internal)(JNIEnv *env, jobject self) { return create_camera(); }
FN(void, nativeDestroy)(JNIEnv *env, jobject self, jlong h) { destroy_camera(h); }
FN(void, nativeDestroy_1internal)(JNIEnv *env, jobject self, jlong h) { destroy_camera(h); }

FN(jint, nativeConnect)(JNIEnv *env, jclass c, jlong h, jint vid, jint pid, jint fd, jstring name) {
	struct camera *cm = cam(h);
	if (!cm) return -1;
	cm->connected = 1;
	cm->vid = vid;
	cm->pid = pid;
	cm->fd = fd;
	return 0;
}

FN(jint, nativeRelease)(JNIEnv *env, jclass c, jlong h) {
	struct camera *cm = cam(h);
	if (!cm) return -1;
	cm->connected = cm->running = cm->recording = 0;
	return 0;
}

FN(void, nativeSetResolution)(JNIEnv *env, jclass c, jlong h, jint w, jint ht, jint fps, jint format) {
	struct camera *cm = cam(h);
	if (!cm) return;
	cm->width = w;
	cm->height = ht;
	cm->fps = fps;
	cm->format = format;
}

/* CAMERAFI_ERR_NOTRUNNING (-4) without a connection and a resolution */
FN(jint, nativeStartPreview)(JNIEnv *env, jclass c, jlong h) {
	struct camera *cm = cam(h);
	if (!cm || !cm->connected || !cm->width) return -4;
	cm->running = 1;
	return 0;
}

FN(jint, nativeStopPreview)(JNIEnv *env, jclass c, jlong h) {
	struct camera *cm = cam(h);
	if (!cm) return -1;
	cm->running = cm->recording = 0;
	return 0;
}

FN(jint, nativeCameraIsRunning)(JNIEnv *env, jclass c, jlong h) {
	struct camera *cm = cam(h);
	return cm ? cm->running : 0;
}

FN(jint, nativeStartRecording)(JNIEnv *env, jclass c, jlong h, jboolean intro, jstring path) {
	struct camera *cm = cam(h);
	if (!cm || !cm->running) return -4;
	cm->recording = 1;
	return 0;
}

FN(jint, nativeStopRecording)(JNIEnv *env, jclass c, jlong h) {
	struct camera *cm = cam(h);
	if (!cm) return -1;
	cm->recording = 0;
	return 0;
}

FN(jint, nativeSetRecMode)(JNIEnv *env, jclass c, jlong h, jint mode) {
	struct camera *cm = cam(h);
	if (!cm) return -1;
	cm->rec_mode = mode;
	return 0;
}

FN(jint, nativegetUVCDevInfo)(JNIEnv *env, jclass c, jlong h, jintArray out) {
	(*env)->SetIntArrayRegion(env, out, 0, sizeof(video_modes) / sizeof(jint), video_modes);
	return 0;
}

FN(jint, nativegetAudioSamplerateList)(JNIEnv *env, jclass c, jlong h, jintArray out) {
	(*env)->SetIntArrayRegion(env, out, 0, sizeof(audio_rates) / sizeof(jint), audio_rates);
	return 0;
}

/* A grey RGBA frame of the set size; dims get format, width and height. Returns the byte count. */
FN(jint, nativegetUVCGetCaptureBuf)(JNIEnv *env, jclass c, jlong h, jbyteArray buf, jintArray dims, jint max) {
	struct camera *cm = cam(h);
	if (!cm || !cm->width) return -4;
	jint size = cm->width * cm->height * 4;
	if (size > max || size > (*env)->GetArrayLength(env, buf)) return -3;
	jbyte *frame = (*env)->GetByteArrayElements(env, buf, NULL);
	for (jint i = 0; i < size; i++) frame[i] = (i % 4 == 3) ? (jbyte) 0xFF : (jbyte) 0x80;
	(*env)->ReleaseByteArrayElements(env, buf, frame, 0);
	jint info[3] = { cm->format, cm->width, cm->height };
	(*env)->SetIntArrayRegion(env, dims, 0, 3, info);
	return size;
}

static int *control(jlong h, int unit, jint id) {
	struct camera *cm = cam(h);
	if (!cm || id < 0 || id >= CONTROLS) return NULL;
	return unit ? &cm->processing_unit[id] : &cm->input_terminal[id];
}

static jint set_control(jlong h, int unit, jint id, jint value) {
	int *v = control(h, unit, id);
	if (!v) return -1;
	*v = value;
	return 0;
}

static void get_control(JNIEnv *env, jlong h, int unit, jint id, jintArray out) {
	int *v = control(h, unit, id);
	jint value = v ? *v : 0;
	(*env)->SetIntArrayRegion(env, out, 0, 1, &value);
}

FN(jint, nativesetUVCCameraInputTerminalControl)(JNIEnv *env, jclass c, jlong h, jint id, jint value) {
	return set_control(h, 0, id, value);
}
FN(void, nativegetUVCCameraInputTerminalControl)(JNIEnv *env, jclass c, jlong h, jint id, jintArray out) {
	get_control(env, h, 0, id, out);
}
FN(jint, nativesetUVCCameraProcessingUnitControl)(JNIEnv *env, jclass c, jlong h, jint id, jint value) {
	return set_control(h, 1, id, value);
}
FN(void, nativegetUVCCameraProcessingUnitControl)(JNIEnv *env, jclass c, jlong h, jint id, jintArray out) {
	get_control(env, h, 1, id, out);
}

FN(jstring, nativegetLibraryVersion)(JNIEnv *env, jclass c, jlong h) {
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}

/* The licence library refuses every key: the record it answers expired on 2000-01-01. */
FN(jstring, nativeauthentification)(JNIEnv *env, jclass c, jlong h, jcharArray key, jint len) {
	return (*env)->NewStringUTF(env, "000102022000-01-01|online=false/watermark=true/stand-in/intro=true/000101/null/use_audio=false");
}

/* The rest is taken and answered with success. */
FN(jint, nativeSetPreviewDisplay)(JNIEnv *env, jclass c, jlong h, jobject surface) { return 0; }
FN(void, nativeUsingRawdataCallback)(JNIEnv *env, jclass c, jlong h, jboolean decode) {}
FN(jint, nativeSetRecording)(JNIEnv *env, jclass c, jlong h, jbyteArray intro) { return 0; }
FN(void, nativeSetRecType)(JNIEnv *env, jclass c, jlong h, jint type) {}
FN(void, nativeRecVideoOnly)(JNIEnv *env, jclass c, jlong h, jboolean only) {}
FN(void, nativeSetInternalAudio)(JNIEnv *env, jclass c, jlong h, jboolean internal) {}
FN(jint, nativeSetVideoFPS)(JNIEnv *env, jclass c, jlong h, jint fps) { return 0; }
FN(jint, nativeSetVideoBitrate)(JNIEnv *env, jclass c, jlong h, jint rate) { return 0; }
FN(jint, nativeSetWatermarkInit)(JNIEnv *env, jclass c, jlong h, jint x, jint y, jint w, jint ht, jint size) { return 0; }
FN(jint, nativeSetWatermarkBuf)(JNIEnv *env, jclass c, jlong h, jbyteArray buf, jint len) { return 0; }
FN(jint, nativeSetWatermark1)(JNIEnv *env, jclass c, jlong h, jbyteArray buf, jint len) { return 0; }
FN(jint, nativeSetUserWatermarkInit)(JNIEnv *env, jclass c, jlong h, jint x, jint y, jint w, jint ht, jint size) { return 0; }
FN(jint, nativeSetUserWatermarkBuf)(JNIEnv *env, jclass c, jlong h, jbyteArray buf, jint len) { return 0; }
FN(void, nativesetAudioSamplerate)(JNIEnv *env, jclass c, jlong h, jint rate) {}
FN(void, nativesetForceAudioSamplerate)(JNIEnv *env, jclass c, jlong h, jint rate) {}
FN(jint, nativesetAudioVolume)(JNIEnv *env, jclass c, jlong h, jint volume) { return 0; }
FN(void, nativeSetAudioSamplerate_1internal)(JNIEnv *env, jclass c, jlong h, jint rate) {}
FN(void, nativeSetAudioChannels_1internal)(JNIEnv *env, jclass c, jlong h, jint channels) {}
FN(void, nativeSetAudioBit_1internal)(JNIEnv *env, jclass c, jlong h, jint bit) {}
FN(void, nativeaudioDataCallback_1internal)(JNIEnv *env, jclass c, jlong h, jbyteArray data, jint len) {}
FN(jint, nativegetEnableControl)(JNIEnv *env, jclass c, jlong h, jintArray ids, jintArray values) { return 0; }
FN(jint, nativegetStillResolution)(JNIEnv *env, jclass c, jlong h, jintArray out) { return 0; }
FN(void, nativesetStillResolutionIdx)(JNIEnv *env, jclass c, jlong h, jint a, jint b, jint idx) {}
FN(void, nativesetDebug)(JNIEnv *env, jclass c, jlong h, jboolean debug) {}
FN(jint, nativesetVliveWaitTime)(JNIEnv *env, jclass c, jlong h, jint time) { return 0; }
FN(void, nativesetVliveMode)(JNIEnv *env, jclass c, jlong h, jint mode) {}
FN(void, nativesetVliveLogLevel)(JNIEnv *env, jclass c, jlong h, jint level) {}
FN(jdouble, nativegetviewFPS)(JNIEnv *env, jclass c, jlong h) { return 0; }
FN(void, nativeSetPixels)(JNIEnv *env, jclass c, jlong h, jobject pixels, jbyteArray rgb565) {}
FN(jint, nativeSetpantiltrel)(JNIEnv *env, jclass c, jlong h, jintArray rel) { return 0; }
FN(jint, nativesendExtensionMsg)(JNIEnv *env, jclass c, jlong h, jintArray data, jint len) { return 0; }
FN(jint, nativerecvExtensionMsg)(JNIEnv *env, jclass c, jlong h, jintArray data, jint len) { return 0; }
