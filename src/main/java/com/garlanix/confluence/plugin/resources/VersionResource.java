/*
 * Answers GET /version with status 200 and a freshly built VersionModel as JSON; its content is
 * set by the model's own constructor.
 */
package com.garlanix.confluence.plugin.resources;

import com.garlanix.confluence.plugin.model.VersionModel;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/version")
@Produces({MediaType.APPLICATION_JSON})
public class VersionResource {
  @GET
  public Response getPluginVersion() {
    VersionModel versionModel = new VersionModel();
    return Response.ok(versionModel).build();
  }
}
