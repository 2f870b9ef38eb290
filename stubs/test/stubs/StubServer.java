// Stand-in for the app's server, which can't be had here. It serves the sticker packs and the
// banner from stubs/data/packs.json, and the images that file names from stubs/data/images.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer extends Dispatcher {

    // Starts the server on port 8080, where the app looks by default.
    public static void start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new StubServer());
        server.start(8080);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        try {
            File file = new File("stubs/data", request.getPath());
            if (request.getPath().startsWith("/images/") && file.isFile()) {
                return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            }
            // The data file names its images by path, and the app gets them as URLs on this server.
            String json = new String(Files.readAllBytes(new File("stubs/data/packs.json").toPath()))
                    .replace("\"/images/", "\"" + request.getRequestUrl().resolve("/images/"));
            JsonObject data = new JsonParser().parse(json).getAsJsonObject();
            JsonObject body = new JsonObject();
            body.addProperty("result", true);
            if (request.getPath().equals("/sticker_packs")) {
                body.add("stickerPacks", data.get("packs"));
            } else if (request.getPath().equals("/banner")) {
                JsonObject banner = data.getAsJsonObject("banner");
                body.add("imageUrl", banner.get("image"));
                body.add("stickerPack", data.getAsJsonArray("packs").get(banner.get("pack").getAsInt()));
            } else {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setBody(body.toString());
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
