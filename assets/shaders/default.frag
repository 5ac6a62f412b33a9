#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// Draws the texture as it is: the vertex colour (batch tint) is ignored.
void main()
{
    gl_FragColor = texture2D(u_texture, v_texCoords);
}
